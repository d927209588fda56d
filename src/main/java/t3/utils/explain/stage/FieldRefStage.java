/*
 * Field-reference node that carries a path; getStages re-creates it with at most one leading
 * dollar sign removed from that path.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class FieldRefStage extends t3.utils.explain.FieldNode {
    public FieldRefStage(String path, t3.utils.explain.ExplainNode node) {
        this(node.getContext(), path, node.getDocument());
    }

    public FieldRefStage(t3.utils.explain.ExplainContext context, String path, Document document) {
        super(context, path, document);
    }

    @Override
    public List getStages() {
        var path = getPath();
        // remove leading dollar
        if (path.startsWith("$")) {
            path = path.substring(1);
        }
        return List.of(new t3.utils.explain.stage.FieldRefStage(path, this));
    }
}
