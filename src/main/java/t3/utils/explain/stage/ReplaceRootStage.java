/*
 * Replace-root node; getStages yields a single new ReplaceRootStage that wraps this node's context
 * and document.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class ReplaceRootStage extends t3.utils.explain.ExplainNode {
    public ReplaceRootStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public ReplaceRootStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of((new t3.utils.explain.stage.ReplaceRootStage(this)));
    }
}
