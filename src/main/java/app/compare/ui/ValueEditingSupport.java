/*
 * Edits the "Match on" column with a read-only combo whose item indexes map to TYPES: 0 is an
 * absolute path, 1 a field name. getValue turns the entry's type into an index, and setValue turns
 * the chosen index back into a type and refreshes the row.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.compare.model.FieldEntry;
import t3.compare.model.FieldPathType;

/**
 * Edits the "Match on" column: whether a compare or ignored field is a path or a field name.
 */
class ValueEditingSupport extends EditingSupport
{
    /**
     * This order fixes the combo indexes that getValue and setValue depend on.
     */
    private static final FieldPathType[] TYPES = {FieldPathType.ABSOLUTE_PATH, FieldPathType.FIELD_NAME};

    ValueEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return new ComboBoxCellEditor((Composite) getViewer().getControl(),
            new String[] {TYPES[0].getLabel(), TYPES[1].getLabel()}, SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        // Any type other than FIELD_NAME shows as index 0, the absolute path choice.
        return ((FieldEntry) element).pathType == FieldPathType.FIELD_NAME ? 1 : 0;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        // The combo editor yields -1 when nothing is chosen; such a value leaves the entry
        // unchanged.
        if ((Integer) value >= 0)
        {
            ((FieldEntry) element).pathType = TYPES[(Integer) value];
            getViewer().update(element, null);
        }
    }
}
