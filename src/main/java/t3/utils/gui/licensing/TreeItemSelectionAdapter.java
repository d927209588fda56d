/*
 * Toggles a tree item in the panel's selection when its control is clicked, then refreshes only
 * that item in the viewer so its display follows.
 */
package t3.utils.gui.licensing;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.SelectableNode;

class TreeItemSelectionAdapter extends SelectionAdapter {
    final Object item;
    final TreeViewer treeViewer;
    final ItemTreePanel panel;

    TreeItemSelectionAdapter(ItemTreePanel panel, Object obj, TreeViewer treeViewer) {
        this.panel = panel;
        this.item = obj;
        this.treeViewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The stored item must be a SelectableNode, or the cast fails on the first click.
        this.panel.selection.toggle((SelectableNode) this.item);
        this.treeViewer.refresh(this.item);
    }
}
