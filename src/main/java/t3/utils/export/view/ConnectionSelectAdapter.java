package t3.utils.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the selection of a connection from a menu or similar UI component.
 * Delegates the connection action to the provided actions.
 *
 */
class ConnectionSelectAdapter extends SelectionAdapter {
    /**
     * Actions to execute when a connection is selected.
     */
    final ConnectionActions action;
    final ConnectionPanel owner;

    /**
     * Constructs a ConnectionSelectAdapter with the given action.
     *
     * @param a the actions whose connect is run on selection
     */
    ConnectionSelectAdapter(ConnectionPanel owner, ConnectionActions a) {
        super();
        this.owner = owner;
        action = a;
    }

    /**
     * Invoked when a connection is selected. Executes the associated action.
     *
     * @param e the selection event
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection calls connect regardless of event details, so repeated clicks call it
        // repeatedly.
        this.action.connect();
    }
}
