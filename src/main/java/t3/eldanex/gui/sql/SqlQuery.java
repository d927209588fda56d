/*
 * Saved query of type SQL holding the SQL text and its creation time.
 */
package t3.eldanex.gui.sql;

import java.time.Instant;

import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** A saved SQL query. */
public class SqlQuery extends SavedQuery {

    public SqlQuery(String sql, Instant createdAt) {
        super(QueryType.SQL, sql, createdAt);
    }
}
