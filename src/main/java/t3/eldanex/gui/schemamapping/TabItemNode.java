/*
 * Tree node for a dataset joined to a parent. Its label is the join condition between the parent's
 * alias and its own, and its secondary text is the field it is stored under.
 */
package t3.eldanex.gui.schemamapping;

import t3.utils.datasets.DatasetDefinition;
import t3.utils.datasets.DatasetInfo;

/** A dataset joined to another; it is stored under its field in the parent's documents. */
class TabItemNode extends DatasetNode {
    final DatasetInfo item;

    TabItemNode(TreeInput owner, MappingNode parent, DatasetInfo item) {
        super(owner, parent);
        this.item = item;
    }

    @Override
    public DatasetDefinition getDatasetDef() {
        return item.getDefinition();
    }

    @Override
    public DatasetInfo getDataset() {
        return item;
    }

    @Override
    public String getLabel() {
        // Assumes the dataset has a parent; TreeInput wraps parentless datasets in MainDatasetNode
        // instead.
        DatasetInfo parent = item.getParent();
        return JoinTreeComposite.buildJoinCondition(parent.getAlias(), item.getAlias(), item.getJoins());
    }

    @Override
    public String getSecondaryText() {
        // An array dataset gets [] appended, e.g. items becomes items[].
        return item.isArray() ? item.getFieldName() + "[]" : item.getFieldName();
    }
}
