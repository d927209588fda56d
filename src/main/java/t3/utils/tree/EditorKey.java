/*
 * An immutable value holding a connection and a database and collection name, all set once in the
 * constructor. Without equals or hashCode, two keys match only when they are the same object.
 */
package t3.utils.tree;

import t3.utils.connman.Connection;

/** What a collection tab shows: a collection of a database of a connection. */
public final class EditorKey {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    public EditorKey(Connection connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
