/*
 * Unwind node built on ArrayNode; getStages returns one new UnwindStage over this node's context
 * and document.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class UnwindStage extends t3.utils.explain.ArrayNode {
    public UnwindStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public UnwindStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.UnwindStage(this));
    }
}
