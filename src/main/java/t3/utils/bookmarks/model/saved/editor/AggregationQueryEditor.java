/*
 * Shows a saved aggregation's text in the shared query text area under the caption "Aggregation:"
 * and, on save, turns the edited text into an AggregationQuery.
 */
package t3.utils.bookmarks.model.saved.editor;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.query.AggregationQuery;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;

/** Edits a saved aggregation as text. */
public class AggregationQueryEditor extends QueryEditor {

    public AggregationQueryEditor(Composite parent, AggregationQuery content) {
        super(parent, QueryType.AGGREGATION, "Aggregation:", content.getText());
    }

    /**
     * Called from buildQuery with the current text and the time of the call; the text is passed on
     * as typed.
     */
    @Override
    protected SavedQuery create(String content, Instant createdAt) {
        return new AggregationQuery(content, createdAt);
    }
}
