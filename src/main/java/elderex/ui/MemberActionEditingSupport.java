/*
 * Turns a click on a member's action cell into the tree's context menu instead of a cell editor,
 * and does so only for members the panel can revoke.
 */
package elderex.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;

/** A click on a member's action cell opens the member's menu (change access, revoke). */
class MemberActionEditingSupport extends EditingSupport {

    final UserAccessTreePanel panel;

    MemberActionEditingSupport(UserAccessTreePanel panel, ColumnViewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof ShareMember member && panel.canRevoke(member);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // Selecting the row first matters because the menu's listeners act on the tree's
        // selection, which need not be the clicked row.
        getViewer().setSelection(new StructuredSelection(element));
        Menu menu = panel.getTreeViewer().getTree().getMenu();
        menu.setLocation(menu.getDisplay().getCursorLocation());
        menu.setVisible(true);
        // Returning no editor stops the viewer from starting an edit, so getValue and setValue are
        // never used for a value.
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
