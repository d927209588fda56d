/*
 * Reads at most limit rows of one table for a preview, through the same query and row-to-document
 * conversion that the import uses. As a Callable it can be handed to an executor. The cursor is
 * closed whether call returns or throws.
 */
package t3.utils.conversion.preview.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.bson.Document;

import t3.utils.export.model.ImportUnit;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ResultCursor;

/** The first rows of a SQL import's table as the import would make them into documents. */
public class PreviewQuery implements Callable<List<Document>> {

    private final SqlConnection connection;
    private final String schema;
    private final String database;
    private final String table;
    private final List<ColumnMapping> mappings;
    private final ImportUnit.Options options;
    private final int limit;

    public PreviewQuery(SqlConnection connection, String schema, String database, String table, List<ColumnMapping> mappings,
            ImportUnit.Options options, int limit) {
        this.connection = connection;
        this.schema = schema;
        this.database = database;
        this.table = table;
        // Copied, so later changes to the caller's list do not reach the preview; null becomes an
        // empty list, which makes call return nothing.
        this.mappings = mappings == null ? List.of() : List.copyOf(mappings);
        this.options = options;
        this.limit = limit;
    }

    @Override
    public List<Document> call() throws Exception {
        List<Document> documents = new ArrayList<>();
        // With no table or no mappings the database is not queried at all.
        if (table == null || mappings.isEmpty()) {
            return documents;
        }
        try (ResultCursor cursor = ImportUnit.query(connection, schema, database, table)) {
            Iterator<Document> rows = ImportUnit.documents(connection, cursor, mappings, options);
            // The size is checked before hasNext, so no row past the limit is read; a limit of 0
            // or less still opens the cursor but returns an empty list.
            while (documents.size() < limit && rows.hasNext()) {
                documents.add(rows.next());
            }
        }
        return documents;
    }
}
