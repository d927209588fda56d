package t3.utils.connman;

import java.util.List;

/**
 * A connection provider interface.
 */
public interface ConnectionProvider {

    /**
     * Returns the connections of this provider.
     *
     * @return The connections.
     */
    List getConnections();

    /**
     * Gets the name of the connection provider.
     *
     * @return The name of the connection provider.
     */
    default String providerName() {
        // Uses the fully qualified name of the runtime class unless an implementation overrides
        // it.
        return this.getClass()
                .getName();
    }

    /**
     * The default connection provider.
     */
    ConnectionProvider DEFAULT = new DefaultConnectionProvider();

}
