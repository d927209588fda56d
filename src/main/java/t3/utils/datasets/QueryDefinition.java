/*
 * Wraps a named SQL query as a dataset: its name is the query's name, and its rows come from the
 * query text as given.
 */
package t3.utils.datasets;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.mapping.NamedQuery;
import t3.veltavio.statement.StatementBuilder;

/** A dataset given by a SQL query. */
public class QueryDefinition extends DatasetDefinition {

    private final NamedQuery query;

    public QueryDefinition(NamedQuery query) {
        this.query = query;
    }

    @Override
    public String getName() {
        return query.name();
    }

    @Override
    public String toSql(StatementBuilder builder) {
        // The builder is not used; the stored SQL is returned unchanged.
        return query.sql();
    }

    @Override
    Map<String, Object> toMap() {
        // The "sql" key is what DatasetDefinition.fromMap checks to read a saved dataset back as a
        // query rather than a table.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", query.name());
        map.put("sql", query.sql());
        return map;
    }
}
