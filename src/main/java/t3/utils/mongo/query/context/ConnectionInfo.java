package t3.utils.mongo.query.context;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.Connection;

/** The connection and database a query is written for. */
public class ConnectionInfo {

    private final Connection connection;
    private final String databaseName;

    public ConnectionInfo(Connection connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The database, {@code null} without a connection. */
    public MongoDatabase getDatabase() {
        // Also null without a database name; connection.getDatabase is called only when both are
        // present.
        return connection == null || databaseName == null ? null : connection.getDatabase(databaseName);
    }
}
