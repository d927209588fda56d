package t3.utils.explain;

import org.bson.Document;

/**
 * An explain stage that takes arrays apart, such as {$unwind: {path: "$tags"}}.
 */
public class ArrayNode extends ExplainNode {
    public ArrayNode(ExplainContext context, Document document) {
        super(context, document);
    }

    /** The array path the stage reads, or null. */
    public String getArrayPath() {
        // The spec is the value under the stage's own name, e.g. {path: "$tags"} under "$unwind".
        // A string spec or a missing one gives null.
        Object spec = getDocument().get(getContext().getStageName());
        return spec instanceof Document ? ((Document) spec).getString("path") : null;
    }

    @Override
    public String getDisplayName() {
        String path = getArrayPath();
        // The name followed by the path, e.g. "$unwind $tags", when a path is present.
        return path == null ? super.getDisplayName() : super.getDisplayName() + " " + path;
    }
}
