package t3.utils.export.sqlimport;

import t3.utils.export.controls.SqlTableSelector;
import t3.veltavio.connection.SqlConnection;

/** The SQL import's source table: chosen among the tables of the source connection. */
class SourceTableListener implements SqlTableSelector.Listener {

    final SqlImportTab owner;

    SourceTableListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public SqlConnection getConnection() {
        // Read at every call, so the selector always sees the tab's current source connection.
        return owner.sourceConnection;
    }

    @Override
    public void tableChosen(String schema, String database, String table) {
        // The three name parts are passed on as the selector gives them.
        owner.setSourceTable(schema, database, table);
    }
}
