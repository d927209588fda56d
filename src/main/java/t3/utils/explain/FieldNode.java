package t3.utils.explain;

import org.bson.Document;

/**
 * An explain stage that works on one field path, such as {$unwind: "$tags"}.
 */
public class FieldNode extends ExplainNode {
    private final String path;

    public FieldNode(ExplainContext context, String path, Document document) {
        super(context, document);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getDisplayName() {
        // E.g. "$unwind" with "$tags" gives "$unwind $tags"; a null path shows as "null".
        return super.getDisplayName() + " " + path;
    }
}
