package t3.utils.export.model;

import java.util.UUID;

import app.utils.export.DocumentCopyMode;

/** Where a SQL import reads (a saved SQL connection, a database and a table) and its insertion mode. */
public class SourceSpec {

    /**
     * The fields are package-private and have no getters, so code in this package reads them
     * directly.
     */
    final UUID connectionId;
    final String database;
    final String table;
    final DocumentCopyMode insertionMode;

    public SourceSpec(UUID connectionId, String database, String table, DocumentCopyMode insertionMode) {
        this.connectionId = connectionId;
        this.database = database;
        this.table = table;
        this.insertionMode = insertionMode;
    }
}
