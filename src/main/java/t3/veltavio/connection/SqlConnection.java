/*
 * Opens one database session from saved connection settings. open picks the dialect object for the
 * settings' server format, which connects and returns the SqlDatabase that this object then uses
 * for listing schemas and tables. close closes that database, so instances fit in
 * try-with-resources.
 */
package t3.veltavio.connection;

import java.util.List;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlTable;
import t3.veltavio.dialect.SqlDatabase;
import t3.veltavio.dialect.TabItem;

/** An open connection to a SQL server, made from its saved settings through the server's dialect. */
public class SqlConnection implements AutoCloseable {

    private final ConnectionConfig settings;
    private final SqlDatabase database;

    private SqlConnection(ConnectionConfig settings, SqlDatabase database) {
        this.settings = settings;
        this.database = database;
    }

    public static SqlConnection open(ConnectionConfig settings) throws SqlExecutionException {
        // The dialect object is only used to connect and is not stored here; everything afterwards
        // goes through the returned database.
        return new SqlConnection(settings, TabItem.forFormat(settings.getDialect()).open(settings));
    }

    public ConnectionConfig getSettings() {
        return settings;
    }

    public String getName() {
        return settings.getName();
    }

    public SqlDatabase getDatabase() {
        return database;
    }

    /** The schemas (for MariaDB the databases) that hold tables. */
    public List<String> listSchemas() throws SqlExecutionException {
        return database.listSchemas();
    }

    public List<SqlTable> listTables(String schema) throws SqlExecutionException {
        return database.listTables(schema);
    }

    @Override
    public void close() {
        database.close();
    }
}
