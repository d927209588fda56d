/*
 * Saves the query builder as the text of its three sections under "query", "projection" and
 * "sort". instantiate creates a QueryBuilder and loads a QueryDefinition built from those strings;
 * if they cannot be parsed, the error is logged as a warning and the builder is still returned.
 */
package t3.eldanex.mongodb.querybuilder;

import org.pmw.tinylog.Logger;

import t3.utils.json.JsonParseException2;
import t3.utils.query.model.QueryDefinition;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * The saved builder: the text of its three sections, from which a restored builder is filled again.
 */
public class QueryBuilderState extends SettingsMap {

    public QueryBuilderState() {
    }

    /** A saved builder read back from the session. */
    public QueryBuilderState(java.util.Map<String, Object> saved) {
        super(saved);
    }

    public void set(QueryGroup query) {
        // getText is empty when the section is switched off or has no complete rows, so such a
        // section restores as empty.
        put("query", query.getText());
    }

    public void set(ProjectionGroup projection) {
        put("projection", projection.getText());
    }

    public void set(SortPanel sort) {
        put("sort", sort.getText());
    }

    @Override
    public String getType() {
        return "QueryBuilder";
    }

    @Override
    public ReadyAware instantiate(ParamBundle params) {
        QueryBuilder builder = new QueryBuilder(this, params);
        try {
            // A missing key gives null here, because get returns null and the String cast lets
            // null through.
            builder.load(QueryDefinition.create(null, null).withQuery((String) get("query"), (String) get("projection"), true)
                    .withSort((String) get("sort")));
        } catch (JsonParseException2 e) {
            Logger.warn(e, "The saved query builder content could not be read");
        }
        return builder;
    }
}
