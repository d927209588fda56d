package t3.utils.datasets;

import java.util.Map;

import t3.veltavio.statement.StatementBuilder;

/** Where a dataset's rows come from: a table or a query. */
public abstract class DatasetDefinition {

    public abstract String getName();

    /** The query that gives all rows of the dataset. */
    public abstract String toSql(StatementBuilder builder);

    abstract Map<String, Object> toMap();

    static DatasetDefinition fromMap(Map<?, ?> map) {
        // An "sql" key marks a saved query. Anything else is read as a table with its schema and
        // name.
        if (map.containsKey("sql")) {
            return new QueryDefinition(new t3.utils.mapping.NamedQuery((String) map.get("name"), (String) map.get("sql")));
        }
        return new TableDefinition(new t3.veltavio.SqlTable((String) map.get("schema"), (String) map.get("name")));
    }
}
