/*
 * Sets the access level this listener was built with on the member selected in the panel's tree,
 * as the action behind one menu item. Only the first selected element counts, and anything other
 * than a ShareMember is ignored.
 */
package elderex.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.AccessLevel;
import t3.utils.gui.dialogs.MessageBoxes;

/** Gives the selected member an access level; the last administrator who has joined stays one. */
class ChangeAccessListener extends SelectionAdapter {

    final UserAccessTreePanel panel;
    final AccessLevel accessLevel;

    ChangeAccessListener(UserAccessTreePanel panel, AccessLevel accessLevel) {
        this.panel = panel;
        this.accessLevel = accessLevel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object selected = ((IStructuredSelection) panel.getTreeViewer().getSelection()).getFirstElement();
        if (!(selected instanceof ShareMember member)) {
            return;
        }
        // Only a demotion away from ADMIN is checked. When canRevoke refuses it, an error is shown
        // and the level stays as it was. Raising anyone to ADMIN always goes through.
        if (member.getAccessLevel() == AccessLevel.ADMIN && accessLevel != AccessLevel.ADMIN && !panel.canRevoke(member)) {
            MessageBoxes.showError(panel.getShell(), "Change access level", "The folder needs an administrator who has joined it.");
            return;
        }
        member.setAccessLevel(accessLevel);
        panel.getTreeViewer().update(member, null);
    }
}
