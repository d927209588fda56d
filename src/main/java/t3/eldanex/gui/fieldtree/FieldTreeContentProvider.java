package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.fieldtree.nodes.TreeNode;

/**
 * Supplies the tree with its elements: the input is an array of {@link TransformationNode}s,
 * and children and parents come from the {@link TreeNode}s themselves.
 */
class FieldTreeContentProvider implements ITreeContentProvider {
    /** The controller that owns this tree. */
    final FieldTreeController owner;
    /**
     * Constructs the provider for the given controller.
     * @param controller The controller that owns this tree.
     */
    FieldTreeContentProvider(FieldTreeController controller) {
        owner = controller;
    }
    /**
     * Tells the viewer the root elements.
     * @param input An array of transformation nodes.
     * @return The same array.
     */
    @Override
    public Object[] getElements(Object input) {
        // The viewer input must be a TransformationNode array, otherwise this throws
        // ClassCastException.
        return (TransformationNode[]) input;
    }
    /**
     * Returns the children of the "parent".
     * @param parent The tree node.
     * @return The array of children.
     */
    @Override
    public Object[] getChildren(Object parent) {
        // Every element in the tree must be a TreeNode.
        return ((TreeNode) parent).getChildren().toArray();
    }
    /**
     * Returns the parent of the element.
     * @param element The child of the parent.
     * @return The parent of the element.
     */
    @Override
    public Object getParent(Object element) {
        // Needed by the viewer to reveal and expand elements through their ancestors.
        return ((TreeNode) element).getParent();
    }
    /**
     * Returns if the tree node has children.
     * @param element The tree node.
     * @return True if the tree node has children.
     */
    @Override
    public boolean hasChildren(Object element) {
        // Asked before getChildren, so this must agree with it for the expand arrow to show
        // correctly.
        return ((TreeNode) element).hasChildren();
    }
}
