/*
 * Serves a ConnectionTreeBase's viewer from the tree's resources provider. When an element's check
 * state changes, it mirrors the new state in the CheckboxTreeViewer and then has the tree
 * recompute that element's copy status.
 */
package elderex.ui;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;

/** Feeds the tree's resources to its viewer and keeps check boxes and copy statuses in step. */
class ConnectionTreeViewerAdapter extends t3.utils.viewers.ContentProvider {

    final ConnectionTreeBase tree;
    final TreeViewer viewer;

    ConnectionTreeViewerAdapter(ConnectionTreeBase tree, TreeViewer viewer) {
        this.tree = tree;
        this.viewer = viewer;
    }

    @Override
    public Object[] getElements(Object input) {
        return tree.resources.getElements(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        return tree.resources.getChildren(parent);
    }

    @Override
    protected void stateChanged(Object element) {
        ((CheckboxTreeViewer) viewer).setChecked(element, isChecked(element));
        // This runs after the viewer's box is set, so the element's status follows the new check
        // state.
        tree.updateCopyStatus(element);
    }
}
