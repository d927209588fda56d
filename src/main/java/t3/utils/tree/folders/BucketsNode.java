/*
 * A database folder of GridFS buckets; its fill creates a BucketNode for each bucket name the
 * connection has for the database.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.BucketNode;
import t3.utils.tree.Database;

/**
 * The "GridFS Buckets" folder of a database.
 */
public class BucketsNode extends LoadableNode {

	public BucketsNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "GridFS Buckets";
	}

	public void addChild(BucketNode node) {
		addNode(node);
	}

	@Override
	protected void fill() {
		// Null when the connection has nothing for the database, and the folder then stays empty.
		List<String> names = getConnection().getBucketNames(getOwnerName());
		if (names != null) {
			names.forEach(n -> new BucketNode(n, this));
		}
	}
}
