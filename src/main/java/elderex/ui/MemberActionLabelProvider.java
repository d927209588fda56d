/*
 * Draws the action cell of a member row: no text, and the panel's delete icon wherever canRevoke
 * allows it. MemberActionEditingSupport uses the same test to open the menu, so the mark shows
 * which rows react to a click.
 */
package elderex.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** The action cell of a member: a delete mark where the member's access can be revoked. */
class MemberActionLabelProvider extends DelegatingStyledCellLabelProvider {

    final UserAccessTreePanel panel;

    MemberActionLabelProvider(UserAccessTreePanel panel, IStyledLabelProvider labels, AccessEditingSupport editing, Rectangle[] iconBounds) {
        super(labels);
        this.panel = panel;
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return new StyledString();
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof ShareMember member && panel.canRevoke(member) ? panel.deleteIcon : null;
    }
}
