/*
 * Named folder node that registers itself with its folder container when constructed.
 */
package t3.utils.tree;

import t3.utils.tree.containers.FolderContainer;

public class FolderNode extends NamedNode {

	public FolderNode(String name, FolderContainer parent) {
		super(name, parent);
		parent.addChild(this);
	}
}
