package utils.document;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node that holds child nodes: the base of objects (ContainerNode) and arrays (MapNode).
 */
public abstract class GroupNode extends DocumentNode {

    protected GroupNode(String name, FieldType type) {
        super(name, type);
    }

    protected GroupNode(DocumentNode parent, String name, FieldType type) {
        super(parent, name, type);
    }

    public abstract void addChild(DocumentNode child);

    public abstract boolean hasChildren();

    public abstract int getFieldCount();

    public abstract DocumentNode findField(String name);

    @Override
    public DocumentNode getChild(String name) {
        return findField(name);
    }

    @Override
    public int getSize() {
        return getFieldCount();
    }

    /** Every node below this one, at any depth, with the given type. */
    public List collectOfType(FieldType type) {
        List result = new ArrayList();
        for (Object child : getChildren()) {
            // Every child must be a DocumentNode, or the cast throws ClassCastException.
            DocumentNode node = (DocumentNode) child;
            if (node.getType() == type) result.add(node);
            if (node instanceof GroupNode) result.addAll(((GroupNode) node).collectOfType(type));
        }
        return result;
    }

    /**
     * Maps each top-level field name to the nodes of that field at any depth, the field first. With
     * leavesOnly, only scalar nodes are listed.
     */
    public Map indexFields(boolean leavesOnly) {
        Map<String, List<DocumentNode>> index = new LinkedHashMap<>();
        for (Object child : getChildren()) {
            DocumentNode node = (DocumentNode) child;
            // Children that share a name share one list, so their nodes are merged under that
            // name.
            List<DocumentNode> nodes = index.computeIfAbsent(node.getName(), k -> new ArrayList<>());
            for (Object d : node.getDescendants()) {
                // Without leavesOnly every descendant is listed, groups included.
                if (!leavesOnly || ((DocumentNode) d).isScalar()) nodes.add((DocumentNode) d);
            }
        }
        return index;
    }
}
