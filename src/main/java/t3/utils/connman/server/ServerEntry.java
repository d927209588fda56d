package t3.utils.connman.server;

/**
 * A server a connection talks to, as listed for a child connection of a replica set.
 */
public interface ServerEntry {

    /**
     * The host name or address, without the port.
     */
    String getHost();

    int getPort();
}
