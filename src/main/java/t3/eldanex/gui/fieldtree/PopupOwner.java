/*
 * Identifies a collection by connection id, database and collection name, and carries the
 * connection's display name alongside. toMap and fromMap turn it into a string-keyed map and back,
 * with the id stored as its string form. Equality and hashing use only the id, database and
 * collection, so the display name never decides whether two owners match.
 */
package t3.eldanex.gui.fieldtree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A collection of a connection that something (a saved query, a field list) belongs to.
 */
public class PopupOwner {

    private final UUID connectionId;
    private final String connectionName;
    private final String databaseName;
    private final String collectionName;

    public PopupOwner(UUID connectionId, String connectionName, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.connectionName = connectionName;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The collection as "database.collection", {@code null} when it names none. */
    public String getTarget() {
        // A database without a collection, or the reverse, yields null.
        if (databaseName == null || collectionName == null) {
            return null;
        }
        // For database "shop" and collection "orders" this gives "shop.orders".
        return databaseName + "." + collectionName;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("connectionName", connectionName);
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    public static PopupOwner fromMap(Map<?, ?> map) {
        // An absent or null id stays null; any other value must be a String in UUID form, else the
        // cast or UUID.fromString throws.
        Object id = map.get("connectionId");
        return new PopupOwner(id == null ? null : UUID.fromString((String) id), (String) map.get("connectionName"),
                (String) map.get("databaseName"), (String) map.get("collectionName"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PopupOwner)) {
            return false;
        }
        PopupOwner other = (PopupOwner) o;
        // connectionName is left out here and in hashCode alike, which keeps the two consistent.
        return Objects.equals(connectionId, other.connectionId) && Objects.equals(databaseName, other.databaseName)
                && Objects.equals(collectionName, other.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName);
    }

    @Override
    public String toString() {
        String target = getTarget();
        // Name "Local" with target "shop.orders" prints "Local: shop.orders"; with neither it
        // prints "-".
        return (connectionName == null ? "" : connectionName + ": ") + (target == null ? "-" : target);
    }
}
