package t3.utils.tree;

/**
 * A leaf that shows information about its parent (statistics, a replica set member) and has no
 * name the user could edit.
 */
public abstract class ConnectionLeafNode extends BaseNode {

	private final BaseNode parent;

	/**
	 * The parent is fixed at construction, and getParent returns it unchanged.
	 */
	protected ConnectionLeafNode(BaseNode parent) {
		this.parent = parent;
	}

	@Override
	public BaseNode getParent() {
		return parent;
	}
}
