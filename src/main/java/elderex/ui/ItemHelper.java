/*
 * Draws the icon cell of a member row: no text, and the user icon, replaced by its disabled
 * version while a ShareMember has not accepted. Rows that are not members, and members who have
 * accepted, get the plain icon.
 */
package elderex.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

/** The user icon of a member row, greyed while the member has not joined. */
class ItemHelper extends DelegatingStyledCellLabelProvider {

    ItemHelper(UserAccessTreePanel panel, IStyledLabelProvider labels) {
        super(labels);
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return new StyledString();
    }

    @Override
    public Image getImage(Object element) {
        Image user = IconLoader.getImage(IconName.User);
        return element instanceof ShareMember member && !member.isAccepted() ? WidgetUtils.disabledImage(user) : user;
    }
}
