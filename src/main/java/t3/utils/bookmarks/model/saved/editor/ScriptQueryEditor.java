/*
 * Shows a saved script's text in the shared query text area under the caption "Script:" and, on
 * save, turns the edited text into a ScriptQuery.
 */
package t3.utils.bookmarks.model.saved.editor;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.script.ScriptQuery;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** Edits a saved script as text. */
public class ScriptQueryEditor extends QueryEditor {

    public ScriptQueryEditor(Composite parent, ScriptQuery content) {
        super(parent, QueryType.SCRIPT, "Script:", content.getText());
    }

    /**
     * Called from buildQuery with the current text and the time of the call.
     */
    @Override
    protected SavedQuery create(String content, Instant createdAt) {
        return new ScriptQuery(content, createdAt);
    }
}
