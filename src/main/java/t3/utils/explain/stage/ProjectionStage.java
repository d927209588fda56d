/*
 * Projection node built on the counting and estimate of CollScanStats. It overrides getStages
 * directly, so it returns only itself and never a prepended filter match stage.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class ProjectionStage extends t3.utils.explain.stage.CollScanStats {
    public ProjectionStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public ProjectionStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.ProjectionStage(this));
    }
}
