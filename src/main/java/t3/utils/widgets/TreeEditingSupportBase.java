/*
 * Edits a viewer cell with a combo that lists the display texts of the choices the subclass gives
 * for the element. getCellEditor fills the shared choices field that getValue and setValue then
 * use, so it must run first. The combo works with item indices, which these methods map to and
 * from values.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing of a column's cells with a combo of the element's choices; typed text is taken as a
 * value of its own.
 */
public abstract class TreeEditingSupportBase extends EditingSupport {

    /**
     * Holds the choices of the element last passed to getCellEditor; it stays empty until then, so
     * getValue gives -1.
     */
    private Object[] choices = new Object[0];

    private ComboBoxCellEditor editor;

    protected TreeEditingSupportBase(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract boolean canEditValue(Object element);

    protected abstract Object[] getChildren(Object element);

    protected abstract void setSelectedValue(Object element, Object value);

    protected abstract Object getSelectedValue(Object element);

    protected abstract String toDisplayValue(Object value);

    protected abstract Object fromDisplayValue(String displayValue);

    @Override
    protected CellEditor getCellEditor(Object element) {
        choices = getChildren(element);
        String[] items = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            items[i] = toDisplayValue(choices[i]);
        }
        // The combo is read-only when canEditValue is false, so only listed items can be picked.
        editor = new ComboBoxCellEditor((Composite) getViewer().getControl(), items, canEditValue(element) ? SWT.NONE : SWT.READ_ONLY);
        return editor;
    }

    @Override
    protected Object getValue(Object element) {
        Object selected = getSelectedValue(element);
        for (int i = 0; i < choices.length; i++) {
            if (toDisplayValue(choices[i]).equals(selected)) {
                // With choices shown as "a", "b" and "c" and a selected value equal to "b", this
                // gives 1; with no match it gives -1, which leaves the combo blank.
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index >= 0 && index < choices.length) {
            // The value is rebuilt from the chosen item's display text instead of being stored as
            // the choice object.
            setSelectedValue(element, fromDisplayValue(toDisplayValue(choices[index])));
        } else if (index < 0 && editor != null && canEditValue(element)) {
            // The combo is blank for a value not among the choices; empty text changes nothing.
            String typed = ((CCombo) editor.getControl()).getText();
            if (!typed.isEmpty()) {
                setSelectedValue(element, fromDisplayValue(typed));
            }
        }
        // Redraws the element so its new value shows.
        getViewer().update(element, null);
    }
}
