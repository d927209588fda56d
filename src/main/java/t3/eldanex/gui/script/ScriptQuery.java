/*
 * Saved query of type SCRIPT holding the shell script text and its creation time.
 */
package t3.eldanex.gui.script;

import java.time.Instant;

import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** A saved shell script. */
public class ScriptQuery extends SavedQuery {

    public ScriptQuery(String script, Instant createdAt) {
        super(QueryType.SCRIPT, script, createdAt);
    }
}
