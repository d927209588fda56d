/*
 * Match node that FilterablePlanStage places before filtered stages; getStages hands this node to
 * a MatchExplain, which becomes its only stage.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.stage.step.MatchExplain;

public class MatchStage extends t3.utils.explain.ExplainNode {
    public MatchStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public MatchStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new MatchExplain(this));
    }
}
