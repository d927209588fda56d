/*
 * Keeps the masking editor's six action buttons in step with the viewer selection. An empty
 * selection disables all six; otherwise each button is enabled only when the editor's permission
 * context allows its matching MaskingAction. It reads and writes the button and permission fields
 * of the shared MaskingEditorPanel directly.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ButtonStateListener implements ISelectionChangedListener
{
    final MaskingEditorPanel editor;

    ButtonStateListener(MaskingEditorPanel editor)
    {
        this.editor = editor;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // The early return after clearing keeps the permission checks below from re-enabling
        // buttons when nothing is selected.
        if (event.getSelection().isEmpty())
        {
            clearButtonStates();
            return;
        }

        // Each button maps to exactly one action, so a new button needs a line here and a matching
        // line in clearButtonStates.
        editor.moveDownButton.setEnabled(editor.permissions.allows(MaskingAction.MOVE_DOWN));
        editor.moveUpButton.setEnabled(editor.permissions.allows(MaskingAction.MOVE_UP));
        editor.addChildButton.setEnabled(editor.permissions.allows(MaskingAction.ADD_CHILD));
        editor.addSiblingButton.setEnabled(editor.permissions.allows(MaskingAction.ADD_SIBLING));
        editor.editButton.setEnabled(editor.permissions.allows(MaskingAction.EDIT_MASKING));
        editor.removeButton.setEnabled(editor.permissions.allows(MaskingAction.REMOVE_MASKING));
    }

    private void clearButtonStates()
    {
        editor.moveDownButton.setEnabled(false);
        editor.moveUpButton.setEnabled(false);
        editor.addChildButton.setEnabled(false);
        editor.addSiblingButton.setEnabled(false);
        editor.editButton.setEnabled(false);
        editor.removeButton.setEnabled(false);
    }
}
