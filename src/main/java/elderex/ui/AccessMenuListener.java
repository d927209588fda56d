/*
 * Decides, each time the tree's context menu opens, whether it shows anything. The first selected
 * element must be a ShareMember and the panel's accessLevel must be null or ADMIN, the same gate
 * AccessEditingSupport uses. Then the panel fills the menu; otherwise the panel hides it.
 */
package elderex.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.sharing.AccessLevel;

/** Fills the member menu as it opens; it opens only on a member, for administrators. */
class AccessMenuListener extends MenuAdapter {

    final UserAccessTreePanel panel;
    final Menu menu;

    AccessMenuListener(UserAccessTreePanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        Object selected = ((IStructuredSelection) panel.getTreeViewer().getSelection()).getFirstElement();
        if (selected instanceof ShareMember && (panel.accessLevel == null || panel.accessLevel == AccessLevel.ADMIN)) {
            panel.fillContextMenu(menu);
        } else {
            panel.hideMenu(menu);
        }
    }
}
