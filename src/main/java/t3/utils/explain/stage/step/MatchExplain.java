package t3.utils.explain.stage.step;

import org.bson.Document;

import app.utils.JsonFormatter;
import t3.utils.explain.ExplainNode;

/**
 * The filter step of a stage: the documents a stage lets through, shown with its condition.
 */
public class MatchExplain extends ExplainNode {

    public MatchExplain(ExplainNode node) {
        // Shares the node's context and document, so it reads the same stage.
        super(node.getContext(), node.getDocument());
    }

    /** The stage's "filter", or the body of a $match stage. */
    public Document getFilter() {
        Document filter = getDocument().get("filter", Document.class);
        // "filter" is preferred; otherwise the $match body. If neither is present, the result is
        // null.
        return filter != null ? filter : getDocument().get("$match", Document.class);
    }

    @Override
    public String getDisplayName() {
        Document filter = getFilter();
        // Without a filter this still gives "filter {}"; ExplainView checks getFilter first.
        return "filter " + (filter == null ? "{}" : JsonFormatter.toJson(filter));
    }
}
