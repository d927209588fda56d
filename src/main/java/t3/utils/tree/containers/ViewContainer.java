/*
 * A database folder whose children are view nodes; addChild hands one to the folder's list of
 * children.
 */
package t3.utils.tree.containers;

import t3.utils.tree.Database;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.LoadableNode;

/**
 * A folder that holds views.
 */
public abstract class ViewContainer extends LoadableNode {

	protected ViewContainer(Database database) {
		super(database);
	}

	public void addChild(ViewNode node) {
		addNode(node);
	}
}
