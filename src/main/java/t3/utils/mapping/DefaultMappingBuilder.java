package t3.utils.mapping;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.NameUtils;
import t3.utils.datasets.TableDefinition;
import t3.veltavio.MigrationException;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.SqlDatabase;

/**
 * Builds the mapping a dataset starts with: every column becomes a field of its own name, and
 * each table a root table's foreign keys refer to is joined and embedded under its own name.
 */
public class DefaultMappingBuilder {

    private final SqlConnection connection;

    public DefaultMappingBuilder(SqlConnection connection) {
        this.connection = connection;
    }

    /**
     * Replaces the root's fields and children, so any earlier mapping of this root is lost.
     */
    public void populate(SchemaMapping mapping) throws MigrationException {
        DatasetInfo root = mapping.getRoot();
        try {
            root.getFields().clear();
            // Children are cleared so a repeated call does not join the same tables twice.
            root.getChildren().clear();
            addFields(root);
            // Only a table has foreign keys to follow; a query root keeps just its own columns.
            if (root.getDefinition() instanceof TableDefinition) {
                SqlDatabase db = connection.getDatabase();
                // Holds the names the root's fields already use, so an embedded table is not named
                // like a column.
                Set<String> taken = new HashSet<>();
                root.getFields().forEach(f -> taken.add(f.getName()));
                for (SqlDatabase.ForeignKey key : db.importedKeys(((TableDefinition) root.getDefinition()).getTable())) {
                    DatasetInfo joined = new DatasetInfo(new TableDefinition(key.referencedTable()), key.referencedTable().getName());
                    String field = NameUtils.uniqueName(FieldNames.normalize(key.referencedTable().getName()), taken);
                    // Added before the next key so later names are checked against it too.
                    taken.add(field);
                    root.addChild(joined, field, false, List.of(new JoiningColumns(key.column(), key.referencedColumn())));
                    addFields(joined);
                }
            }
        } catch (SqlExecutionException e) {
            // The message names the root so the user sees which dataset could not be read.
            throw new MigrationException("Could not read " + root.getDefinition().getName() + ": " + e.getMessage(), e);
        }
    }

    /** Makes a field of each column of the dataset. */
    public void addFields(DatasetInfo dataset) throws SqlExecutionException {
        SqlDatabase db = connection.getDatabase();
        // Columns come from describing the dataset's own SQL, so a query yields the columns it
        // selects.
        List<ColumnSource> columns = db.describe(dataset.getDefinition().toSql(db.createStatementBuilder()));
        dataset.getFields().clear();
        // The field keeps the raw column name for lookup; only its field name is normalized.
        columns.forEach(c -> dataset.getFields().add(new QueryMode(c.name(), FieldNames.normalize(c.name()))));
    }
}
