/*
 * Wraps one whole table as a dataset: its SQL comes from the statement builder's select of the
 * table, and its saved form records schema and name.
 */
package t3.utils.datasets;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.veltavio.SqlTable;
import t3.veltavio.statement.StatementBuilder;

/** A dataset that is a whole table. */
public class TableDefinition extends DatasetDefinition {

    private final SqlTable table;

    public TableDefinition(SqlTable table) {
        this.table = table;
    }

    public SqlTable getTable() {
        return table;
    }

    @Override
    public String getName() {
        return table.getName();
    }

    @Override
    public String toSql(StatementBuilder builder) {
        // Unlike a query dataset, the SQL text is made by the builder it is given.
        return builder.selectAll(table);
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The saved map has no "sql" key, so fromMap reads it back as a table from "schema" and
        // "name".
        map.put("schema", table.getSchema());
        map.put("name", table.getName());
        return map;
    }
}
