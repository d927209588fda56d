package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/** Editing of a viewer column's cells as text; the element is updated in the viewer after each edit. */
public abstract class ViewerEditingSupportBase extends EditingSupport {

    protected ViewerEditingSupportBase(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new text editor for each edit.
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(Object element) {
        // Every cell of the column can be edited.
        return true;
    }

    /** Stores the value, then shows the element again. */
    @Override
    protected void saveCellEditorValue(CellEditor cellEditor, org.eclipse.jface.viewers.ViewerCell cell) {
        super.saveCellEditorValue(cellEditor, cell);
        // Passing no property names updates the whole row label.
        getViewer().update(cell.getElement(), null);
    }
}
