package t3.utils.datasets.display;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.DatasetRoot;

/** The datasets of one tree, to find clashing aliases. */
public class TableRepository {

    private final DatasetRoot root;

    public TableRepository(DatasetRoot root) {
        this.root = root;
    }

    /** Whether another dataset of the tree has the dataset's alias. */
    public boolean contains(DatasetInfo dataset) {
        // Compared by identity, so a dataset never clashes with itself; a null alias, or no root,
        // never counts as a clash.
        return root != null && root.all().stream().anyMatch(d -> d != dataset && d.getAlias() != null && d.getAlias().equals(dataset.getAlias()));
    }
}
