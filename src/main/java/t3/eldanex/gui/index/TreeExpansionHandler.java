/*
 * Refreshes the owning view's columns and then its actions whenever a tree node is expanded or
 * collapsed, so both changes get the same handling.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionHandler implements ITreeViewerListener {
	final IndexManagerView owner;

	TreeExpansionHandler(IndexManagerView view) {
		this.owner = view;
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		owner.updateColumns();
		owner.updateActions();
	}

	public void treeExpanded(TreeExpansionEvent event) {
		owner.updateColumns();
		owner.updateActions();
	}
}
