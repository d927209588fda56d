/*
 * Collection-scan node that, like CollScanStage, records examined documents and an estimated byte
 * count, and also keeps the scan direction. The projection, text-search and with-stats variants
 * build on it and replace its getStages.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.JsonFormatter;

public class CollScanStats extends FilterablePlanStage implements ExecStatsSource {
    public CollScanStats(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }


    private final String displayName;
    private final String direction;
    private final long examinedCount;
    private final long estimatedBytes;

    public CollScanStats(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);

        this.displayName = context.getStageName();
        // An absent direction leaves null, which isForward treats as forward.
        this.direction = (String)this.getDocument().getString("direction");
        this.examinedCount = ((Number)JsonFormatter.getPathValue(this.getDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        this.estimatedBytes = estimateCollectionBytes(context.getDatabase(), context.getCollection(), this.examinedCount);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * True for a missing direction or exactly "forward"; any other value, such as "backward",
     * gives false.
     */
    public boolean isForward() {
        return this.direction == null || this.direction.equals("forward");
    }

    @Override
    public long getDocsExamined() {
        return examinedCount;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }
    
    /**
     * The list is mutable so that a filter's match stage can be prepended.
     */
    @Override
    protected List createStages() {
        return Lists.newArrayList(new t3.utils.explain.stage.CollScanStats(this));
    }
}
