/*
 * Limit node that reads limitAmount and, when that amount is positive, emits a count-skip stage
 * before itself.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import app.utils.JsonFormatter;

public class LimitStage extends t3.utils.explain.ExplainNode {
    public LimitStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }


    private final long limitAmount;

    public LimitStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);

        // A missing limitAmount defaults to 0, which means no count-skip stage is added.
        this.limitAmount = ((Number) JsonFormatter.getPathValue(this.getDocument(), List.of("limitAmount"), Number.class, Long.valueOf(0L))).longValue();
    }

    public long getLimit() {
        return this.limitAmount;
    }

    @Override
    public List getStages() {
        // For example, limitAmount 10 yields CountSkipStage then LimitStage, both over this
        // document; a limit of 0 yields only the LimitStage.
        if (getLimit() > 0L) {
            return List.of(new t3.utils.explain.stage.CountSkipStage(this), new t3.utils.explain.stage.LimitStage(this));
        }
        return List.of(new t3.utils.explain.stage.LimitStage(this));
    }
}
