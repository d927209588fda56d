package t3.utils.tree;

import java.util.UUID;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.state.SettingsMap;

/**
 * The saved form of a connection node: the connection's id (and, for a replica set member, its
 * parent and server).
 */
public class NodeDocument extends SettingsMap {

	/** The open connection the document names, or null when it is not open. */
	public Connection getConnection() {
		Object id = get("connectionId");
		// The id is stored as text and parsed as a UUID, so a malformed id throws
		// IllegalArgumentException.
		return id == null ? null : ConnectionRegistry.getInstance().getOpenConnection(UUID.fromString(id.toString()));
	}
}
