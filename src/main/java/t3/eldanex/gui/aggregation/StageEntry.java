package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.pipeline.PipelineStage;

/** One stage of a pipeline: its operator, its specification as code, and whether it takes part. */
public class StageEntry implements PipelineStage {

    /** The stage's place in the pipeline, from 1. */
    int position;
    private String operator;
    private String specification;
    private boolean enabled = true;
    private boolean templated;
    /**
     * The list is handed out as is, so changes through getChildren change this stage.
     */
    private final List<StageEntry> children = new ArrayList<>();

    public StageEntry(String operator, String specification) {
        this.operator = operator;
        this.specification = specification;
    }

    /** A copy of the stage, not yet placed in a pipeline. */
    StageEntry copy() {
        // Children are not copied, and the position stays 0, so getIndex gives -1 until the copy
        // is placed.
        StageEntry copy = new StageEntry(operator, specification);
        copy.enabled = enabled;
        copy.templated = templated;
        return copy;
    }

    @Override
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    /** The specification, as the field completion reads it. */
    @Override
    public String getBody() {
        return specification;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTemplated(boolean templated) {
        this.templated = templated;
    }

    /**
     * Whether the specification is still a template of the operator, so that replacing it loses
     * nothing the user wrote.
     */
    public boolean isTemplated() {
        return templated;
    }

    /** The place in the pipeline, from 1. */
    public int getPosition() {
        return position;
    }

    /** The place in the pipeline, from 0. */
    public int getIndex() {
        // Position 3 gives index 2; a stage never placed, at position 0, gives -1.
        return position - 1;
    }

    /** Stages nested in this one; a stage of the editor's pipeline has none. */
    public List<StageEntry> getChildren() {
        return children;
    }

    /**
     * The stage as the server takes it: the operator and the specification read as shell JSON.
     *
     * @throws org.bson.json.JsonParseException when the specification is not a JSON value
     */
    public Document toStage() {
        // The specification is parsed as the value of a wrapper key, so a document, an array or a
        // scalar all parse: operator "$limit" with "5" gives {"$limit": 5}. The newline keeps the
        // closing brace apart from the specification's last line.
        return new Document(operator, Document.parse("{\"value\": " + specification + "\n}").get("value"));
    }
}
