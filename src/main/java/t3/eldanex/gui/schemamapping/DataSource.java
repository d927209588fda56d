package t3.eldanex.gui.schemamapping;

import java.util.ArrayList;
import java.util.List;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.TabItem;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlTable;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.SqlDatabase;

/**
 * What a new dataset can be made from: the tables of the SQL connection, joined to a parent
 * dataset (none for a new mapping's root).
 */
class DataSource {
    final SqlConnection connection;
    final DatasetInfo parent;
    final List<SqlTable> tables;
    /** The table and join columns the dialog starts with (a dataset being edited), else null. */
    SqlTable presetTable;
    List<t3.utils.mapping.ColumnSelection> presetJoins = new ArrayList<>();
    boolean presetArray;

    DataSource(SqlConnection connection, DatasetInfo parent) throws SqlExecutionException {
        this.connection = connection;
        this.parent = parent;
        this.tables = new ArrayList<>();
        // Tables of every schema are read once here; a listing error fails construction.
        for (String schema : connection.listSchemas()) {
            tables.addAll(connection.listTables(schema));
        }
    }

    /** Datasets of the mapping that no field uses; every joined dataset here is stored under a field. */
    List<TabItem> getUnusedDatasets() {
        return List.of();
    }

    /** The columns of the table. */
    List<String> columns(SqlTable table) {
        try {
            SqlDatabase db = connection.getDatabase();
            // Describes a select of all columns and keeps only the names; on error the table has
            // no columns.
            return db.describe(db.createStatementBuilder().selectAll(table)).stream().map(c -> c.name()).toList();
        } catch (SqlExecutionException e) {
            return List.of();
        }
    }

    /** The parent dataset's columns, which a join can use. */
    List<String> parentColumns() {
        // A root dataset (no parent) offers no join columns.
        return parent == null ? List.of() : parent.getFields().stream().map(f -> f.getColumn()).toList();
    }
}
