package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The column's name; a row that cannot be changed yet says why in its tooltip. */
class ColumnNameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ColumnNode) element).getName();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ColumnNode) element).isEditable() ? null : "The columns are being read from the table";
    }
}
