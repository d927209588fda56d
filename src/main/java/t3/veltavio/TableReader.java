package t3.veltavio;

import java.util.ArrayList;
import java.util.List;

import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.SqlDatabase;
import t3.veltavio.model.DocumentTable;
import utils.document.DocumentRoot;

/**
 * Reads a SQL table: {@link #read} names it, {@link #await()} reads its columns and first rows;
 * {@link #documents} walks all its rows as documents.
 */
public class TableReader {

    static final int SAMPLE_SIZE = 100;

    private final SqlConnection connection;
    private final SqlTable table;

    private TableReader(SqlConnection connection, SqlTable table) {
        this.connection = connection;
        this.table = table;
    }

    /** The table of the schema; the database, when given, is the schema for servers without schemas. */
    public static TableReader read(SqlConnection connection, String schema, String database, String table) {
        return new TableReader(connection, new SqlTable(schema != null ? schema : database, table));
    }

    public DocumentTable await() throws SqlExecutionException {
        List<DocumentRoot> sample = new ArrayList<>();
        SqlDatabase db = connection.getDatabase();
        var columns = db.describe(db.createStatementBuilder().selectAll(table));
        try (QueryResultIterator rows = documents(connection, table, null)) {
            while (rows.hasNext() && sample.size() < SAMPLE_SIZE) {
                DocumentRoot row = rows.next();
                if (row != null) {
                    sample.add(row);
                }
            }
        }
        return new DocumentTable(table, columns, sample);
    }

    /** All rows of the table, as documents by the mapping (each column to its own field when null). */
    public static QueryResultIterator documents(SqlConnection connection, SqlTable table, RowMapping mapping) throws SqlExecutionException {
        SqlDatabase db = connection.getDatabase();
        var cursor = db.query(db.createStatementBuilder().selectAll(table), List.of());
        return new QueryResultIterator(db.getInstantConverter(), cursor, mapping != null ? mapping : RowMapping.of(cursor.getColumns()),
                cursor.getColumnNames());
    }
}
