package t3.utils.datasets;

import java.util.List;

/** What is known of how the datasets of a tree are joined. */
public class Metadata {

    /** The join columns of a joined dataset; null for a dataset joined to nothing (the root). */
    public List<JoiningColumns> lookup(DatasetInfo dataset) {
        // A joined dataset without join columns gives an empty list, not null.
        return dataset.getParent() == null ? null : dataset.getJoins();
    }
}
