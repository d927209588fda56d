package t3.utils.tree;

import java.util.List;

/**
 * The "Starred" group at the top of the connection tree, holding the nodes the user starred.
 */
public class SplitterPanel extends GroupNode {

	public SplitterPanel() {
		super("Starred");
	}

	public List<BaseNode> getItems() {
		// The group's live children list.
		return getChildren();
	}
}
