package t3.utils.tree;

import t3.utils.tree.containers.FolderContainer;

/**
 * A stored JavaScript function of a database.
 */
public class FunctionNode extends FolderNode {

	public FunctionNode(String name, FolderContainer parent) {
		// Name and container go unchanged to FolderNode.
		super(name, parent);
	}
}
