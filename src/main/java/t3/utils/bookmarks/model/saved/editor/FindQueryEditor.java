package t3.utils.bookmarks.model.saved.editor;

import java.time.Instant;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.utils.json.JsonText;

/**
 * Edits a collection query: a JSON document with the parts "query", "projection", "sort", "skip"
 * and "limit". An empty document takes the query the collection tab proposed.
 */
public class FindQueryEditor extends QueryEditor {

    public FindQueryEditor(Composite parent, JsonText content) {
        super(parent, QueryType.COLLECTION, "Query:", initialText(content));
    }

    private static String initialText(JsonText content) {
        String proposed = takeProposedText();
        // The proposal is used only in place of an empty document; any other content is shown as
        // saved.
        return content.isEmptyDocument() && proposed != null ? proposed : content.getText();
    }

    @Override
    protected SavedQuery create(String content, Instant createdAt) {
        // Blank text is saved as {}. Invalid JSON throws from Document.parse.
        Document parsed = Document.parse(content.isBlank() ? "{}" : content);
        // Re-serialized, so the saved text is normalized JSON: {a:1} becomes {"a": 1}.
        return new SavedQuery(QueryType.COLLECTION, parsed.toJson(), createdAt);
    }
}
