/*
 * A saved query whose type is always AGGREGATION; the code and creation time pass unchanged to
 * SavedQuery.
 */
package t3.eldanex.gui.aggregation.query;

import java.time.Instant;

import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** A saved aggregation, as shell code. */
public class AggregationQuery extends SavedQuery {

    public AggregationQuery(String code, Instant createdAt) {
        super(QueryType.AGGREGATION, code, createdAt);
    }
}
