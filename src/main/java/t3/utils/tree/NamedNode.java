package t3.utils.tree;

import org.eclipse.swt.graphics.Color;

import t3.utils.connman.Connection;
import t3.utils.tree.folders.LoadableNode;

/**
 * A node with a name of its own inside one of a database's folders: a collection, view, bucket,
 * function, user or role. Its colour is kept in the connection's colour settings.
 */
public abstract class NamedNode extends ColoredNode {

	/**
	 * Not final, because setName renames in place; colour settings are keyed by name, so later
	 * lookups use the new one.
	 */
	protected String name;
	protected final LoadableNode container;

	protected NamedNode(String name, LoadableNode container) {
		this.name = name;
		this.container = container;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public BaseNode getParent() {
		return container;
	}

	/** The folder that holds the node. */
	public LoadableNode getParentFolder() {
		return container;
	}

	/** Same as {@link #getOwnerName()}. */
	public String getDatabaseName() {
		return getOwnerName();
	}

	/** Takes the node out of its folder. */
	public void remove() {
		container.removeNode(this);
	}

	/** The name of the database the node belongs to. */
	public String getOwnerName() {
		return container.getOwnerName();
	}

	@Override
	public Database getDatabase() {
		return container.getDatabase();
	}

	private String folderKey() {
		// System collections keep their colours under "$System", and all other nodes under
		// "$Collections".
		return Connection.isSystemCollection(getOwnerName(), name) ? "$System" : "$Collections";
	}

	@Override
	public void setColor(Color color) {
		Connection c = getConnection();
		// Without a connection, the colour goes to the inherited storage instead.
		if (c == null) {
			super.setColor(color);
		} else {
			c.getColorSettings().setColor(color, getOwnerName(), folderKey(), name);
		}
	}

	@Override
	public Color getColor() {
		Connection c = getConnection();
		Color own = c == null ? null : c.getColorSettings().getColor(getOwnerName(), folderKey(), name);
		// Falls back to the inherited colour when this node has none of its own.
		return own != null ? own : super.getColor();
	}
}
