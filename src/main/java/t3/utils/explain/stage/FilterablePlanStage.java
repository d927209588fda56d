/*
 * Base for plan nodes that may carry a filter. Subclasses supply their stages through
 * createStages, and getStages puts a match stage in front of them when the document has a filter.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public abstract class FilterablePlanStage extends t3.utils.explain.ExplainNode {
    public FilterablePlanStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    /**
     * This initializer runs after the super constructor, so getDocument is ready; a filter value
     * that is not a document throws ClassCastException.
     */
    private final Document filter = getDocument().get("filter", Document.class);

    protected abstract List createStages();

    @Override
    public List getStages() {
        var stages = createStages();

        // create a stage for any filter
        if (filter != null) {
            stages.add(0, new t3.utils.explain.stage.MatchStage(this));
        }
        return stages;
    }
}
