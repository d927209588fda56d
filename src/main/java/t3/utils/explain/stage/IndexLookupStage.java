/*
 * Index lookup node; getStages yields one new IndexLookupStage over this node's context and
 * document, with no filter stage added.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class IndexLookupStage extends t3.utils.explain.ExplainNode {
    public IndexLookupStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public IndexLookupStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.IndexLookupStage(this));
    }
}
