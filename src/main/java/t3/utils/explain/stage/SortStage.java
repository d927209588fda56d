/*
 * Sort node; getStages returns one new SortStage built over this node's context and document.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class SortStage extends t3.utils.explain.ExplainNode {
    public SortStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public SortStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.SortStage(this));
    }
}
