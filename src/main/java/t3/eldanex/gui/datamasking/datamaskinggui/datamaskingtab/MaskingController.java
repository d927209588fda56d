/*
 * Turns the masking tab's actions into edits of the masking table and calls on the page. dispatch
 * reads the one selected row through the permission context and runs the three toolbar actions
 * first. It then drops any MaskingAction the permissions refuse and handles the rest. Edits go
 * through the inline editor. Removal, moves and inserts change the model's list directly, then
 * refresh the viewer, reselect a row and mark the page changed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StructuredSelection;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.PrimaryAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.SecondaryAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.TertiaryAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ViewAction;

/**
 * Carries out what the masking tab's buttons, tools and double clicks ask for.
 */
class MaskingController extends ViewRefreshBase {

    private final MaskingPage page;
    private final MaskingEditorPanel panel;
    private final PermissionContext permissions;

    MaskingController(MaskingPage page, MaskingEditorPanel panel, PermissionContext permissions) {
        this.page = page;
        this.panel = panel;
        this.permissions = permissions;
    }

    /**
     * The three toolbar actions are matched before the permission test, so that test never filters
     * them; every later branch works on the selected row.
     */
    void dispatch(Object action) {
        MaskingItem selected = selected();
        if (action == PrimaryAction.ACTION) {
            page.maskSelectedFields();
        } else if (action == SecondaryAction.ACTION) {
            page.preview();
        } else if (action == TertiaryAction.ACTION) {
            page.writeMaskedCopy();
        } else if (action instanceof MaskingAction && !permissions.allows((MaskingAction) action)) {
            return;
        } else if (action == ViewAction.EDIT || action == MaskingAction.EDIT_MASKING) {
            // The row's index in the model list tells the inline editor which row it replaces.
            panel.inlineEditor.open(panel.model.items().indexOf(selected), selected.getMasking().getPath());
        } else if (action == MaskingAction.ADD_CHILD) {
            // An index of -1 opens the editor for a new row, and a child's path starts with the
            // selected path plus a dot, e.g. "address" gives "address.".
            panel.inlineEditor.open(-1, selected.getMasking().getPath() + ".");
        } else if (action == MaskingAction.ADD_SIBLING) {
            String path = selected.getMasking().getPath();
            // The prefix keeps everything up to and including the last dot: "address.city" gives
            // "address.", while a top-level "name" has no dot (lastIndexOf is -1) and gives the
            // empty prefix.
            panel.inlineEditor.open(-1, path.substring(0, path.lastIndexOf('.') + 1));
        } else if (action == MaskingAction.REMOVE_MASKING) {
            panel.model.items().remove(selected);
            changed(null);
        } else if (action == MaskingAction.MOVE_UP || action == MaskingAction.MOVE_DOWN) {
            panel.model.move(selected, action == MaskingAction.MOVE_UP ? -1 : 1);
            // Selecting the moved row again keeps it selected, so Move Up or Move Down can be
            // pressed again at once.
            changed(selected);
        }
    }

    private MaskingItem selected() {
        int index = permissions.selectedIndex();
        // A negative index means no row is selected.
        return index < 0 ? null : panel.model.items().get(index);
    }

    void insert(int index, MaskingItem item) {
        panel.model.items().add(index, item);
        changed(item);
    }

    /** Shows a row whose masking changed. */
    void updated(FieldMasking masking) {
        // The detail refresh runs only when the tree refresh reports that it did nothing.
        if (!refreshIfTreeChanged(masking, permissions)) {
            refreshIfDetailChanged(masking, permissions);
        }
        masking.markShown();
        page.changed();
    }

    private void changed(MaskingItem select) {
        panel.viewer.refresh();
        // Null clears the selection; setSelection tells the viewer's selection listeners, so the
        // buttons follow the new row.
        panel.viewer.setSelection(select == null ? StructuredSelection.EMPTY : new StructuredSelection(select));
        page.changed();
    }
}
