/*
 * Draws the access cell of the members tree: the member's level by display name, with the panel's
 * expand icon only where AccessEditingSupport.canEdit allows an edit. The drop-down mark and the
 * editor therefore agree. Rows that are not members get empty text and no icon.
 */
package elderex.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** The access cell of a member: the level, with a drop-down mark where it can be changed. */
class AccessLabelProvider extends DelegatingStyledCellLabelProvider {

    final UserAccessTreePanel panel;
    final AccessEditingSupport editing;

    AccessLabelProvider(UserAccessTreePanel panel, IStyledLabelProvider labels, Rectangle[] cellBounds, AccessEditingSupport editing) {
        super(labels);
        this.panel = panel;
        this.editing = editing;
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return new StyledString(element instanceof ShareMember member ? member.getAccessLevel().getDisplayName() : "");
    }

    @Override
    public Image getImage(Object element) {
        return editing.canEdit(element) ? panel.expandIcon : null;
    }
}
