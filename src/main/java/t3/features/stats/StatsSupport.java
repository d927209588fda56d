package t3.features.stats;

import t3.utils.connman.Connection;
import t3.utils.connman.version.Version;

/**
 * Whether the connection tree shows a statistics line under each collection.
 */
public final class StatsSupport {

    /** Program setting (-Dtree.collection.stats=false) that turns the statistics lines off. */
    public static final String PROPERTY = "tree.collection.stats";

    private StatsSupport() {
    }

    /** collStats reports what the line shows from server 3.2 on. */
    public static boolean isAvailable(Connection connection) {
        // A missing or disconnected connection has no statistics line, and neither has a server
        // below 3.2.
        return connection != null && connection.isConnected() && connection.isAtLeast(Version.of(3, 2, 0));
    }

    public static boolean isEnabled(Connection connection) {
        // Only the setting decides; the connection is not consulted. Any value other than "true"
        // (case ignored) turns the lines off.
        return Boolean.parseBoolean(System.getProperty(PROPERTY, "true"));
    }
}
