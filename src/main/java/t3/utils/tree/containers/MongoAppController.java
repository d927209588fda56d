/*
 * A database folder whose children are collection nodes; addChild hands one to the folder's list
 * of children.
 */
package t3.utils.tree.containers;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.folders.LoadableNode;

/**
 * A folder that holds collections.
 */
public abstract class MongoAppController extends LoadableNode {

	protected MongoAppController(Database database) {
		super(database);
	}

	public void addChild(CollectionNode node) {
		addNode(node);
	}
}
