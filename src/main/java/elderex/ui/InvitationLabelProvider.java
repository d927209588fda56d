/*
 * Renders one action cell of an invitation row. Every element gets the same heading and icon fixed
 * at construction, so the column shows only which action a click in it stands for, whatever the
 * row.
 */
package elderex.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/** The accept or decline cell of an invitation: the action's icon and name. */
class InvitationLabelProvider extends DelegatingStyledCellLabelProvider {

    private final Image icon;
    private final String heading;

    InvitationLabelProvider(InvitationsTreePanel panel, IStyledLabelProvider labels, Image icon, String heading) {
        super(labels);
        this.icon = icon;
        this.heading = heading;
    }

    @Override
    protected StyledString getStyledText(Object element) {
        return new StyledString(heading);
    }

    @Override
    public Image getImage(Object element) {
        return icon;
    }
}
