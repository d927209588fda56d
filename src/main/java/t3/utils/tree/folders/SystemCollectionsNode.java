package t3.utils.tree.folders;

import t3.utils.tree.Database;

/**
 * The "System" folder of a database: its collections named "system.*".
 */
public class SystemCollectionsNode extends CollectionsNode {

	public SystemCollectionsNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "System";
	}

	@Override
	protected boolean accepts(String name) {
		// Keeps only the "system." names that the Collections folder leaves out.
		return name.startsWith("system.");
	}
}
