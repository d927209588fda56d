package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection;

/**
 * The "Starred" group at the top of the connection tree, holding the nodes the user starred.
 */
public class SplitterPanel extends BaseNode {

	private final List<BaseNode> items = new ArrayList<>();

	public List<BaseNode> getItems() {
		return items;
	}

	@Override
	public BaseNode getParent() {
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
		return "Starred";
	}
}
