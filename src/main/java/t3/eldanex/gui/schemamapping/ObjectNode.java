package t3.eldanex.gui.schemamapping;

/** An embedded document in the tree; its key is its field name. */
abstract class ObjectNode extends MappingNode {

    ObjectNode(ObjectNode parent) {
        super(parent.model, parent);
    }

    /**
     * An empty key unless a subclass gives one.
     */
    public String getKey() {
        return "";
    }

    public ObjectNode getParentObject() {
        return (ObjectNode) parent;
    }
}
