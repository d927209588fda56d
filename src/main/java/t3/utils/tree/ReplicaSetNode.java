package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The replica set of a connection, listing the servers the driver sees as its members.
 */
public class ReplicaSetNode extends BaseNode {

	private final ConnectionNode parent;

	public ReplicaSetNode(ConnectionNode parent) {
		this.parent = parent;
	}

	@Override
	public BaseNode getParent() {
		return parent;
	}

	@Override
	public String getName() {
		// Named after the set when the connection details know it, e.g. "Replica Set rs0".
		String set = getConnection().getDetails().getReplicaSet();
		return set == null ? "Replica Set" : "Replica Set " + set;
	}

	/** One node per server, with its address, type and state. */
	public List<BaseNode> getMembers() {
		// Built afresh on each call, so the members are new leaf objects every time and follow the
		// driver's current view.
		List<BaseNode> members = new ArrayList<>();
		for (String server : getConnection().getServerDescriptions()) {
			members.add(new ConnectionLeafNode(this) {
				@Override
				public String getName() {
					return server;
				}
			});
		}
		return members;
	}
}
