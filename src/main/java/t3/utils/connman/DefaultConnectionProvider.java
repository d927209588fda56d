package t3.utils.connman;

import java.util.List;

/**
 * Provides the connections saved in the connection registry.
 */
class DefaultConnectionProvider implements ConnectionProvider {

    @Override
    public List getConnections() {
        // getAll returns a new list on each call, so callers may change it.
        return ConnectionRegistry.getInstance().getAll();
    }
}
