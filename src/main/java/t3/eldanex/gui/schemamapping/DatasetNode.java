/*
 * Tree node for a dataset whose children are built anew on each getChildren call: first a field
 * node for each of its columns, but only while the input's row mode is ShellWindow.DEFAULT, then a
 * TabItemNode for each joined dataset. Subclasses supply the dataset and its definition, and the
 * definition's name is the node's text.
 */
package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;

import t3.utils.datasets.DatasetDefinition;
import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.display.ShellWindow;

/** A dataset in the join tree; its children are its fields and the datasets joined to it. */
abstract class DatasetNode extends MappingNode {
    final TreeInput input;

    DatasetNode(TreeInput owner, MappingNode parent) {
        super(owner, parent);
        this.input = owner;
    }

    public abstract DatasetDefinition getDatasetDef();

    @Override
    public abstract DatasetInfo getDataset();

    /** The join condition shown for the dataset. */
    public String getLabel() {
        return "";
    }

    @Override
    public String getText() {
        return getDatasetDef().getName();
    }

    @Override
    public List getChildren() {
        List<MappingNode> children = new ArrayList<>();
        if (input.rowMode == ShellWindow.DEFAULT) {
            getDataset().getFields().forEach(f -> children.add(new FieldNode(this, f)));
        }
        getDataset().getChildren().forEach(c -> children.add(new TabItemNode(input, this, c)));
        return children;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same concrete class over the very same dataset object, which matches
        // the identity hash below, so nodes rebuilt by getChildren compare equal to the ones built
        // before.
        return o != null && o.getClass() == getClass() && ((DatasetNode) o).getDataset() == getDataset();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(getDataset());
    }
}
