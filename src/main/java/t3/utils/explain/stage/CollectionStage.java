/*
 * Filterable node that records the context's stage name; its single self-stage comes back in a
 * mutable list so that any filter can be prepended as a match stage.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

public class CollectionStage extends FilterablePlanStage {
    public CollectionStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    private final String name;

    public CollectionStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);

        this.name = context.getStageName();
    }

    public String getName() {
        return name;
    }

    @Override
    protected List createStages() {
        return Lists.newArrayList(new t3.utils.explain.stage.CollectionStage(this));
    }
}
