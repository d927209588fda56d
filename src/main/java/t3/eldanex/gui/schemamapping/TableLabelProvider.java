/*
 * Labels a table column with each element's definition name; elements must be TabItem or a
 * ClassCastException follows.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.TabItem;

/** The table or query of an unused dataset. */
class TableLabelProvider extends ColumnLabelProvider {
    final UnusedDatasetsComposite owner;

    TableLabelProvider(UnusedDatasetsComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // A null name is returned as it is, with no String.valueOf conversion.
        return ((TabItem) element).getDefinition().getName();
    }
}
