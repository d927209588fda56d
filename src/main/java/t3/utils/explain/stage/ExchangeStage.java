/*
 * Exchange node whose getStages yields a single new ExchangeStage over the same context and
 * document, adding no filter or child stages.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class ExchangeStage extends t3.utils.explain.ExplainNode {
    public ExchangeStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public ExchangeStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.ExchangeStage(this));
    }
}
