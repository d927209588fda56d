/*
 * Viewer filter that lets through every element that is not a ConnectionNode. A ConnectionNode
 * passes only when the given type is null or when it equals that type node.
 */
package t3.utils.connman;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;

class TypeViewerFilter extends ViewerFilter {

    /**
     * Constructor.
     *
     * @param type type to accept
     */
    TypeViewerFilter(ConnectionFilterOwner owner, TreeNode type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (!(element instanceof ConnectionNode)) {
            return true;
        }
        final ConnectionNode connection = (ConnectionNode)element;
        return (type == null || Objects.equals(type, connection));
    }

    final TreeNode type;

    final ConnectionFilterOwner owner;
}
