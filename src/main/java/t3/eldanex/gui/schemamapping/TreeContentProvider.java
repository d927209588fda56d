/*
 * Feeds the join tree. The top level comes from a TreeInput's roots, and each level below comes
 * from each MappingNode's own children and parent link.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** Children of the join tree's nodes; the input is a {@link TreeInput}. */
class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        // Any other input, including null, gives an empty tree.
        return input instanceof TreeInput ? ((TreeInput) input).getRoots().toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        // Elements below the top must be MappingNode; others throw ClassCastException.
        return ((MappingNode) element).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((MappingNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return !((MappingNode) element).getChildren().isEmpty();
    }
}
