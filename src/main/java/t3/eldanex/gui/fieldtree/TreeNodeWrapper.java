package t3.eldanex.gui.fieldtree;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;

/**
 * A row of the schema panel's source list: one source collection with its fields.
 */
public class TreeNodeWrapper {
    /**
     * Compared by identity with the field tree's input when a row is selected.
     */
    private final TransformationNode node;

    public TreeNodeWrapper(TransformationNode node) {
        this.node = node;
    }

    public TransformationNode getNode() {
        return node;
    }
}
