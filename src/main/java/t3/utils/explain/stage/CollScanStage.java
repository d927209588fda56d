/*
 * Models a collection-scan node. The examined-document count is read from the explain document and
 * turned into a byte estimate using shared collection statistics.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.JsonFormatter;

public class CollScanStage extends FilterablePlanStage implements ExecStatsSource {
    public CollScanStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }


    private final String displayName;
    private final long examinedCount;
    private final long estimatedBytes;

    public CollScanStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);

        this.displayName = context.getStageName();
        // A missing docsExamined defaults to -1, and the byte estimate then stays -1 as well.
        this.examinedCount = ((Number)JsonFormatter.getPathValue(this.getDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        this.estimatedBytes = estimateCollectionBytes(context.getDatabase(),context.getCollection(), this.examinedCount);
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDocsExamined() {
        return examinedCount;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }

    /**
     * Must return a mutable list, because FilterablePlanStage.getStages inserts a match stage at
     * index 0; an immutable list would throw there.
     */
    @Override
    protected List createStages() {
        return Lists.newArrayList(new t3.utils.explain.stage.CollScanStage(this));
    }
}
