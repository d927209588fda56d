package t3.utils.aq.tabs;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.state.SettingsMap;

/**
 * Tab content that works on one connection: it saves the connection's id with its state, opens
 * the saved connection again when it is restored, and takes the connection's color for its tab.
 */
public abstract class ConnectionTabBase extends TabContentComposite {

    private Connection connection;

    protected ConnectionTabBase(Composite parent, int style, Connection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Makes the tab work on the (newly resolved) connection. */
    protected void bindConnection(Connection connection) {
        this.connection = connection;
    }

    /** Opens the saved connection of that id, unless it is open already. */
    protected static void prepareConnection(UUID connectionId) {
        try {
            // A failure is logged, not thrown, so that restoring goes on without the connection.
            AppWindow.getInstance().getConnectionStore().findConnection(connectionId, true);
        } catch (RuntimeException e) {
            Logger.warn(e, "Connection {} could not be opened", connectionId);
        }
    }

    /** Writes the connection's id into the state. */
    protected void saveState(SettingsMap params) {
        // A tab without a connection saves no id, so its saved state has no connectionId.
        if (connection != null) {
            // The id is saved as text; restoring reads it back as a UUID.
            params.put("connectionId", connection.getId().toString());
        }
    }

    /**
     * The path (database, collection ...) of the connection's color settings that colors this
     * tab; the empty path means the connection's own color.
     */
    public String[] getColorKey() {
        // A new empty array on each call; by default the tab takes the connection's own color, and
        // subclasses return deeper paths.
        return new String[0];
    }
}
