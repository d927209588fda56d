/*
 * Models an _id index scan. It reads docsExamined from the explain document and estimates the
 * bytes read from the "_id_" index using shared statistics. getStages returns only itself, with no
 * filter handling.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import app.utils.JsonFormatter;

public class IdIndexScanStage extends t3.utils.explain.ExplainNode implements ExecStatsSource {
    public IdIndexScanStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }


    private final String displayName;
    private final long examinedCount;
    private final long estimatedIndexBytes;

    public IdIndexScanStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);

        this.displayName = context.getStageName();
        // A missing count defaults to -1, which estimateIndexBytes returns unchanged.
        this.examinedCount = ((Number)JsonFormatter.getPathValue(this.getDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        // Passes the examined-document count as the examined value for the "_id_" index.
        this.estimatedIndexBytes = estimateIndexBytes(context.getDatabase(), context.getCollection(), "_id_", this.examinedCount);
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDocsExamined() {
        return examinedCount;
    }

    public long getEstimatedIndexBytes() {
        return estimatedIndexBytes;
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.IdIndexScanStage(this));
    }
}
