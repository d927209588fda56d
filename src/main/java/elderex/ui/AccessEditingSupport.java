/*
 * Lets an administrator change a member's access level in place through a read-only combo box. The
 * combo lists every AccessLevel in declaration order, so a level's ordinal is its index in the
 * list. getValue gives the editor that ordinal, and setValue maps the chosen index back through
 * AccessLevel.values().
 */
package elderex.ui;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;

import t3.sharing.AccessLevel;

/**
 * Changes a member's access level with a drop-down list; only administrators may, and the last
 * administrator who has joined stays one.
 */
class AccessEditingSupport extends EditingSupport {

    final UserAccessTreePanel panel;

    AccessEditingSupport(UserAccessTreePanel panel) {
        super(panel.getTreeViewer());
        this.panel = panel;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Only a ShareMember row is editable, and only while the panel's accessLevel is null or
        // ADMIN. An administrator row also needs canRevoke, so an admin who cannot be revoked
        // stays fixed.
        return element instanceof ShareMember member && (panel.accessLevel == null || panel.accessLevel == AccessLevel.ADMIN)
                && (member.getAccessLevel() != AccessLevel.ADMIN || panel.canRevoke(member));
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        String[] names = Arrays.stream(AccessLevel.values()).map(AccessLevel::getDisplayName).toArray(String[]::new);
        return new ComboBoxCellEditor(panel.getTreeViewer().getTree(), names, SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        return ((ShareMember) element).getAccessLevel().ordinal();
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // The combo reports a negative index when nothing is selected, and that leaves the level
        // unchanged.
        if (index >= 0) {
            ((ShareMember) element).setAccessLevel(AccessLevel.values()[index]);
            // Passing no property names refreshes the whole row, so the new level's name and marks
            // are redrawn.
            getViewer().update(element, null);
        }
    }
}
