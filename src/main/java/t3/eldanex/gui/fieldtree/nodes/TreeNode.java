package t3.eldanex.gui.fieldtree.nodes;

import java.util.List;

/**
 * A row of the field tree.
 */
public interface TreeNode {

    String getName();

    /** The text the tree shows for the row. */
    String getLeafName();

    /**
     * The list is raw; callers cast its elements themselves.
     */
    List getChildren();

    /**
     * Typed Object, so callers check the parent's type before using it.
     */
    Object getParent();

    boolean hasChildren();
}
