package t3.utils.tree;

/**
 * A node below a database; it knows the database it belongs to.
 */
public abstract class ColoredNode extends BaseNode {

	/** The nearest database above this node, or null when there is none. */
	public Database getDatabase() {
		// Walks up one parent at a time, so a node at any depth below a database finds it.
		for (BaseNode n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof Database database) {
				return database;
			}
		}
		return null;
	}
}
