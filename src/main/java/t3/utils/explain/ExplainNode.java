package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * One stage of a server's explain output. Its inputs are the stages that feed it; getStages gives
 * the steps it is shown as.
 */
public class ExplainNode {
    private final ExplainContext context;
    private final Document document;
    /**
     * Null until getInputs first builds it; setInputs can replace it.
     */
    private List<ExplainNode> inputs;

    public ExplainNode(ExplainContext context, Document document) {
        this.context = context;
        this.document = document;
    }

    public ExplainContext getContext() {
        return context;
    }

    public Document getDocument() {
        return document;
    }

    public ExplainContext getRoot() {
        return context.getRoot();
    }

    public String getDisplayName() {
        return context.getStageName();
    }

    /** The stages this one reads from, in the order the explain output lists them. */
    public List<ExplainNode> getInputs() {
        // Built only once; later calls return the same list and nodes.
        if (inputs == null) {
            inputs = new ArrayList<>();
            // The single-input keys come first, in this fixed order, then the entries of
            // "inputStages". Entries that are not documents are skipped.
            for (String key : new String[] {"inputStage", "outerStage", "innerStage", "thenStage", "elseStage"}) {
                Document input = document.get(key, Document.class);
                // Created through the root context so each child gets a context named for its own
                // stage.
                if (input != null) inputs.add(getRoot().createNode(input));
            }
            List<?> many = document.get("inputStages", List.class);
            if (many != null) {
                for (Object input : many) {
                    if (input instanceof Document) inputs.add(getRoot().createNode((Document) input));
                }
            }
        }
        return inputs;
    }

    void setInputs(List<ExplainNode> inputs) {
        this.inputs = inputs;
    }

    /**
     * A plain node is shown as the single step it is.
     */
    public List getStages() {
        return List.of(this);
    }

    public long getDocsExamined() {
        return number("docsExamined");
    }

    public long getKeysExamined() {
        return number("keysExamined");
    }

    public long getReturned() {
        return number("nReturned");
    }

    /** -1 where the output has no such count, e.g. without execution statistics. */
    protected long number(String key) {
        Object value = document.get(key);
        // Any number is cut to a long, e.g. 12.7 gives 12. A missing or non-numeric value gives
        // -1.
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
