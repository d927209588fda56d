/*
 * Shard-merge node; getStages returns one new ShardMergeStage over this node's context and
 * document, with no other stages.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

public class ShardMergeStage extends t3.utils.explain.ExplainNode {
    public ShardMergeStage(t3.utils.explain.ExplainNode node) {
        this(node.getContext(), node.getDocument());
    }

    public ShardMergeStage(t3.utils.explain.ExplainContext context, Document document) {
        super(context, document);
    }

    @Override
    public List getStages() {
        return List.of(new t3.utils.explain.stage.ShardMergeStage(this));
    }
}
