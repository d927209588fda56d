package t3.eldanex.gui.pipeline.editor;

/**
 * An editor of an aggregation pipeline. The AI helper beside one asks for pipelines and changes
 * the pipeline with the snippets it inserts.
 */
public interface PipelineEditor {
}
