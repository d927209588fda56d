/*
 * Represents an array field in the mapping tree, naming it with a trailing [] and exposing the
 * joined element dataset both as its only child and as its dataset.
 */
package t3.eldanex.gui.schemamapping;

import java.util.List;

import t3.utils.datasets.ArrayDatasetDefinition;
import t3.utils.mapping.Dataset;

/** An array field whose elements are the rows of a joined dataset. */
class ArrayNode extends MappingNode {
    final ArrayDatasetDefinition arrayDataset;

    ArrayNode(TreeInput input, MappingNode parent, ArrayDatasetDefinition arrayDataset) {
        super(input, parent);
        this.arrayDataset = arrayDataset;
    }

    @Override
    public String getText() {
        // A definition named "lines" shows as "lines[]".
        return arrayDataset.getName() + "[]";
    }

    @Override
    public List getChildren() {
        // A new child node that wraps the element dataset is built on each call.
        return List.of(new MainDatasetNode((TreeInput) model, this, arrayDataset.getElements()));
    }

    @Override
    public Dataset getDataset() {
        return arrayDataset.getElements();
    }
}
