/*
 * Supplies a table column's text as the alias of each DatasetInfo element, passed through
 * String.valueOf so that an alias that is not a String still shows as text.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.TabItem;

/** The alias of an unused dataset. */
class QueryPanel extends ColumnLabelProvider {
    final UnusedDatasetsComposite owner;

    QueryPanel(UnusedDatasetsComposite owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Elements must be DatasetInfo; any other element throws ClassCastException at the cast.
        return String.valueOf(((DatasetInfo) element).getAlias());
    }
}
