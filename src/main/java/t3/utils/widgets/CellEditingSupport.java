package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support that edits a cell through something other than a cell editor (a menu, a
 * dialog): when the cell is activated, {@link #showEditor} runs and no cell editor opens. The
 * editor then changes the element itself and refreshes the viewer.
 */
public abstract class CellEditingSupport extends EditingSupport {

    protected CellEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** Lets the user pick a new value for the element. */
    protected abstract void showEditor(Object element);

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The editor opens here; returning null tells JFace to open no cell editor.
        showEditor(element);
        return null;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Every cell of the column can be edited.
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        return element;
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Nothing is written here, since the editor changed the element itself; a null property
        // list refreshes the whole row.
        getViewer().update(element, null);
    }

    public ColumnViewer getColumnViewer() {
        return getViewer();
    }
}
