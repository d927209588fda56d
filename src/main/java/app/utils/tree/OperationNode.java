package app.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.StyledString;

/**
 * A row of the operations tree: its name, its child rows and whether the user left it expanded.
 */
public class OperationNode {

    private final String name;
    /**
     * Copy-on-write, so the tree can iterate the children while another thread adds one, without
     * locking.
     */
    private final List<OperationNode> children = new CopyOnWriteArrayList<>();
    private volatile OperationNode parent;
    private volatile boolean expanded = true;

    public OperationNode(String name) {
        // Null becomes empty, so getLabel never builds a StyledString from null.
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    /** The text the tree shows for the row. */
    public StyledString getLabel() {
        return new StyledString(name);
    }

    public OperationNode getParent() {
        return parent;
    }

    public List<OperationNode> getChildren() {
        return children;
    }

    public void addChild(OperationNode child) {
        // The parent is set before the child is listed, so whoever sees the child in the list also
        // sees its parent.
        child.parent = this;
        children.add(child);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
