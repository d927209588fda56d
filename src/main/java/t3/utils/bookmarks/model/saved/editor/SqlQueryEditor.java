/*
 * Shows a saved SQL query's text in the shared query text area under the caption "SQL query:" and,
 * on save, turns the edited text into a SqlQuery.
 */
package t3.utils.bookmarks.model.saved.editor;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.sql.SqlQuery;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** Edits a saved sql query as text. */
public class SqlQueryEditor extends QueryEditor {

    public SqlQueryEditor(Composite parent, SqlQuery content) {
        super(parent, QueryType.SQL, "SQL query:", content.getText());
    }

    /**
     * Called from buildQuery with the current text and the time of the call.
     */
    @Override
    protected SavedQuery create(String content, Instant createdAt) {
        return new SqlQuery(content, createdAt);
    }
}
