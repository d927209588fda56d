package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * What the masking editor allows now: the actions on the selected row, none while a masked copy
 * is written (read again by {@link #reloadPermissions()}).
 */
class PermissionContext {

    private final MaskingEditorPanel panel;
    private final MaskingPage page;
    private boolean locked;

    PermissionContext(MaskingEditorPanel panel, MaskingPage page) {
        this.panel = panel;
        this.page = page;
    }

    void reloadPermissions() {
        // Read once per call, so allows keeps answering from this value until reloadPermissions
        // runs again.
        locked = page.isRunning();
    }

    boolean allows(MaskingAction action) {
        int index = selectedIndex();
        // No action is allowed while a copy is written, or unless exactly one row is selected.
        if (locked || index < 0) {
            return false;
        }
        switch (action) {
            case MOVE_UP:
                return index > 0;
            case MOVE_DOWN:
                // Down is refused on the last row and up on the first, the moves that
                // MaskingSettings.move would ignore.
                return index < panel.model.items().size() - 1;
            default:
                return true;
        }
    }

    /** The index of the one selected row, -1 when none is. */
    int selectedIndex() {
        IStructuredSelection selection = (IStructuredSelection) panel.viewer.getSelection();
        return selection.size() == 1 ? panel.model.items().indexOf(selection.getFirstElement()) : -1;
    }

    ColumnViewer viewer() {
        return panel.viewer;
    }
}
