package t3.utils.tree;

import t3.utils.tree.folders.BucketsNode;

/**
 * A GridFS bucket: the pair of collections "name.files" and "name.chunks".
 */
public class BucketNode extends NamedNode {

	public BucketNode(String name, BucketsNode parent) {
		super(name, parent);
		// Building the node already adds it to the given folder.
		parent.addChild(this);
	}
}
