/*
 * Models an index scan. It names itself after the stage and the index, keeps the scan direction
 * and the examined key count, and estimates the index bytes read from collection statistics.
 * Because it is a filterable stage, any filter becomes a match stage placed ahead of it.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.JsonFormatter;

public class IndexScanStage extends FilterablePlanStage implements ExecStatsSource {
    public IndexScanStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }


    private final String displayName;
    private final String direction;
    private final long keysExamined;
    private final long estimatedIndexBytes;

    public IndexScanStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
        var indexName = (String)this.getDocument().getString("indexName");
        // For example, stage name S and indexName a_1 give "S.a_1"; a missing indexName gives
        // "S.null".
        this.displayName = String.format("%s.%s", context.getStageName(), indexName);
        this.direction = (String)this.getDocument().getString("direction");
        // A missing keysExamined becomes -1, and the index estimate is then -1 as well.
        this.keysExamined = ((Number)JsonFormatter.getPathValue(this.getDocument(), List.of("keysExamined"), Number.class, Long.valueOf(-1))).longValue();
        this.estimatedIndexBytes = estimateIndexBytes(context.getDatabase(), context.getCollection(), indexName, this.keysExamined);
    }

    /**
     * A null direction counts as forward, as in CollScanStats.
     */
    public boolean isForward() {
        return this.direction == null || this.direction.equals("forward");
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getKeysExamined() {
        return keysExamined;
    }

    public long getEstimatedIndexBytes() {
        return estimatedIndexBytes;
    }
    
    @Override
    protected List createStages() {
        return Lists.newArrayList(new t3.utils.explain.stage.IndexScanStage(this));
    }
}
