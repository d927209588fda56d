package t3.utils.datasets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.mapping.Dataset;

/** The dataset whose rows become the documents of a mapping, with all datasets joined to it. */
public class DatasetRoot extends DatasetInfo {

    public DatasetRoot(DatasetDefinition definition) {
        // The alias starts as the definition's name, and fromSaved then sets the saved alias.
        super(definition, definition.getName());
    }

    /** The dataset the given one is joined to; null for the root and for datasets not in the tree. */
    public Dataset getParent(Dataset dataset) {
        // Walks the whole tree to check membership, so a dataset from another tree gives null.
        return dataset instanceof DatasetInfo && all().contains(dataset) ? ((DatasetInfo) dataset).getParent() : null;
    }

    /** This dataset and every dataset joined to it, parents before children. */
    public List<DatasetInfo> all() {
        List<DatasetInfo> list = new ArrayList<>();
        collect(this, list);
        return list;
    }

    private static void collect(DatasetInfo d, List<DatasetInfo> list) {
        list.add(d);
        // Depth first: each dataset comes before its children, and siblings in the order they were
        // joined.
        d.getChildren().forEach(c -> collect(c, list));
    }

    public Map<String, Object> toSaved() {
        return toMap();
    }

    public static DatasetRoot fromSaved(Map<?, ?> map) {
        DatasetRoot root = new DatasetRoot(DatasetDefinition.fromMap((Map<?, ?>) map.get("definition")));
        root.setAlias((String) map.get("alias"));
        root.fill(map);
        return root;
    }
}
