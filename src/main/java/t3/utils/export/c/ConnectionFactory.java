/*
 * Rebuilds a ConnectionInfo from the map that ConnectionInfo.toMap writes.
 */
package t3.utils.export.c;

import java.util.Map;
import java.util.UUID;

/** Reads data sources back from their saved form. */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static ConnectionInfo create(ConnectionType type, Map map) {
        // The map's type entry is not read; the caller passes the type in.
        return new ConnectionInfo(type, UUID.fromString((String) map.get("id")), (String) map.get("databaseName"),
                (String) map.get("collectionName"));
    }
}
