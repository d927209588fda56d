/*
 * Count node; getStages returns one new CountStage built from this node's context and document,
 * with no extra stages.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class CountStage extends t3.utils.explain.ExplainNode {
    public CountStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public CountStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.CountStage(this));
    }
}
