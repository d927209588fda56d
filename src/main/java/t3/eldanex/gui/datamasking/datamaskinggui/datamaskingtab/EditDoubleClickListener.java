/*
 * Turns a double-click in the masking viewer into a ViewAction.EDIT dispatch on the controller.
 * The dispatch happens only when the selection is not empty and the permission context allows
 * EDIT_MASKING; otherwise the click is ignored.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ViewAction;

/**
 * Handles double-clicks on the masking viewer.<br/> 
 */
public class EditDoubleClickListener implements IDoubleClickListener
{
    private final MaskingController controller;
    private final PermissionContext permissions;

    public EditDoubleClickListener(MaskingController controller, PermissionContext permissions)
    {
        this.controller = controller;
        this.permissions = permissions;
    }

    @Override
    public void doubleClick(DoubleClickEvent event)
    {
        // Precondition: the viewer supplies an IStructuredSelection, because this cast has no
        // instanceof check in front of it.
        if (((IStructuredSelection)event.getSelection()).isEmpty())
        {
            return;
        }

        if ( !permissions.allows(MaskingAction.EDIT_MASKING))
        {
            // User does not have permission to edit the item.
            return;
        }

        controller.dispatch(ViewAction.EDIT);
    }
}
