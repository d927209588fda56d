/*
 * An immutable trio of names set once in the constructor. It has no equals or hashCode, so two
 * locations are equal only when they are the same object.
 */
package t3.utils.tree;

/** Where a collection is in the connection tree: connection name, database and collection. */
public final class NodeLocation {

    private final String connectionName;
    private final String databaseName;
    private final String collectionName;

    public NodeLocation(String connectionName, String databaseName, String collectionName) {
        this.connectionName = connectionName;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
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

    @Override
    public String toString() {
        // Builds text such as "local: shop.orders"; a null part shows as "null".
        return connectionName + ": " + databaseName + "." + collectionName;
    }
}
