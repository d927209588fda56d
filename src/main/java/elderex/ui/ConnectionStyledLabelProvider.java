/*
 * Builds the styled text for connection tree entries by reading copy state, visibility and paint
 * rules from the owning panel.
 */
package elderex.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Event;

import t3.sharing.ConnectionType;
import t3.sharing.ui.model.SharedFolderItem;
import t3.utils.widgets.StyledLabelProvider;

public class ConnectionStyledLabelProvider extends StyledLabelProvider {

    ConnectionType connectionType;
    final ConnectionTreeBase panel;

    public ConnectionStyledLabelProvider(ConnectionTreeBase panel) {
        // With this constructor connectionType stays null, and getStyledText passes that null on
        // to getDisplayString.
        this(panel, null);
    }

    public ConnectionStyledLabelProvider(ConnectionTreeBase panel, ConnectionType connectionType) {
        this.panel = panel;
        this.connectionType = connectionType;
    }

    @Override
    protected boolean shouldShow(Object element) {
        // An element is shown only while the panel's copy option is enabled and the element is
        // checked.
        if (panel.copyOption.isEnabled() && panel.isChecked(element))
            return true;
        return false;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (panel.isPaintable(element))
            super.paint(event, element);
    }

    @Override
    public StyledString getStyledText(Object element) {
        CopyStatus status = null;
        if (element instanceof SharedFolderItem) {
            SharedFolderItem item = (SharedFolderItem) element;
            status = panel.getCopyStatus(item);
        }
        // Elements that are not a SharedFolderItem, or that have no status, get an empty string.
        // Any other element gets its status text with one leading space.
        return status != null
                ? new StyledString(" " + status.getDisplayString(connectionType))
                : new StyledString("");
    }

}
