/*
 * Labels a dataset row with the join condition JoinTreeComposite builds from the parent's alias,
 * the dataset's alias and its join columns; a dataset without a parent gets an empty label.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.TabItem;

/** The join condition of an unused dataset. */
class DatasetJoinLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetsComposite owner;

    DatasetJoinLabelProvider(UnusedDatasetsComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((DatasetInfo) element).getParent() == null ? "" : JoinTreeComposite.buildJoinCondition(((DatasetInfo) element).getParent().getAlias(), ((DatasetInfo) element).getAlias(), ((DatasetInfo) element).getJoins());
    }
}
