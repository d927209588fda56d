/*
 * Shows a list of connections as a tree, choosing a connection type from the list's contents and
 * supplying its own label and content providers. The copy status of each entry lives in the
 * inherited copyStatusMap, and findCopyStatus looks entries up there by connection id.
 */
package elderex.ui;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import t3.veltavio.connection.SqlConnection;
import t3.sharing.ConnectionType;
import t3.elderex.folders.items.ConnectionEntry;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionId;
import t3.utils.viewers.ContentProvider;
import t3.utils.widgets.StyledLabelProvider;

public class ConnectionSharingPanel extends ConnectionTreeBase {

    public ConnectionSharingPanel(Composite parent, 
            List connections) {
        super(parent, connectionTypeOf(connections), new ConnectionContentProvider(connections));
    }

    /**
     * A type is picked only when every element is of one class, and a mixed list gives UNKNOWN. An
     * empty list passes the first test, because allMatch is true on an empty stream, so it yields
     * MONGODB_CONNECTION.
     */
    private static ConnectionType connectionTypeOf(List connections) {
        if (connections.stream().allMatch(Connection2.class::isInstance))
            return ConnectionType.MONGODB_CONNECTION;
        if (connections.stream().allMatch(SqlConnection.class::isInstance))
            return ConnectionType.SQL_CONNECTION;
        return ConnectionType.UNKNOWN;
    }

    /**
     * Scans the whole map and skips keys that are not ConnectionEntry. The first entry whose
     * joined id equals the argument supplies the status, and DO_NOT_COPY is returned when none
     * does.
     */
    public CopyStatus findCopyStatus(ConnectionId connectionId) {
        for (Map.Entry entry : (Set<Map.Entry>) copyStatusMap.entrySet()) {
            Object e = entry.getKey();
            if (!(e instanceof ConnectionEntry))
                continue;
            ConnectionEntry ce = (ConnectionEntry) e;
            if (Objects.equals(ce.getConnectionId().join(), connectionId))
                return (CopyStatus) entry.getValue();
        }
        return CopyStatus.DO_NOT_COPY;
    }

    @Override
    protected StyledLabelProvider createLabelProvider() {
        return new ConnectionStyledLabelProvider(this);
    }

    @Override
    protected ContentProvider createContentProvider(TreeViewer viewer) {
        return new ConnectionTreeViewerAdapter(this, viewer);
    }

}
