package t3.utils.connman;

/**
 * A listener for handling connection closed events.
 */
public interface ConnectionClosedListener {

    /**
     * Handles the connection closed event.
     *
     * @param connection The connection that was closed.
     */
    void onConnectionClosed(Connection connection);
}
