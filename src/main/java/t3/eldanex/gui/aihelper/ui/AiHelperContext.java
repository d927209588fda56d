package t3.eldanex.gui.aihelper.ui;

import java.util.List;

import t3.utils.connman.Connection;

/**
 * What the AI helper tells the service about the place a question is asked from: the connection,
 * database and collection, the fields seen in its documents and the query in use.
 */
public class AiHelperContext {

    final Connection sourceConnection;

    final String databaseName;

    final String collectionName;

    final List<String> fieldNames;

    final String currentQuery;

    public AiHelperContext(Connection sourceConnection, String databaseName, String collectionName, List<String> fieldNames,
            String currentQuery) {
        this.sourceConnection = sourceConnection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.fieldNames = fieldNames;
        this.currentQuery = currentQuery;
    }

    /** The prompt data: one line for each of database, collection, fields and current query. */
    public String describe() {
        // A null or blank query is sent as "{}", so that line is never empty. String.join needs
        // fieldNames to be non-null; an empty list gives an empty Fields line.
        return "Database: " + databaseName + "\nCollection: " + collectionName + "\nFields: " + String.join(", ", fieldNames)
                + "\nCurrent query: " + (currentQuery == null || currentQuery.isBlank() ? "{}" : currentQuery.trim());
    }
}
