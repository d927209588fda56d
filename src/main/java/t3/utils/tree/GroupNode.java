package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection;

/**
 * A named group of connections at the top level of the connection tree.
 */
public class GroupNode extends BaseNode {

	private final String name;
	private final List<BaseNode> children = new ArrayList<>();

	public GroupNode(String name) {
		this.name = name;
	}

	/**
	 * The live list, so callers add and remove connection nodes through it directly.
	 */
	public List<BaseNode> getChildren() {
		return children;
	}

	@Override
	public BaseNode getParent() {
		// A group is always top level, with no parent and no connection of its own.
		return null;
	}

	@Override
	public Connection getConnection() {
		return null;
	}

	@Override
	public ConnectionNode getConnectionNode() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}
}
