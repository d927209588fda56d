package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/** The field a column goes into; a field left empty is shown in red, since the import refuses it. */
class ItemHelper extends ColumnLabelProvider {

    final SqlImportTab owner;

    ItemHelper(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((ColumnNode) element).getFieldName();
    }

    @Override
    public Color getBackground(Object element) {
        String field = ((ColumnNode) element).getFieldName();
        // A null background keeps the table's default; a name of only spaces counts as empty, like
        // a missing one.
        return field == null || field.isBlank() ? owner.getDisplay().getSystemColor(SWT.COLOR_RED) : null;
    }
}
