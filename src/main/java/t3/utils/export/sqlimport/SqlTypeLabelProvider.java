/*
 * Shows each row's SQL type as read from the table or from the saved mapping; every element must
 * be a ColumnNode.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column's SQL type. */
class SqlTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ColumnNode) element).getSqlType();
    }
}
