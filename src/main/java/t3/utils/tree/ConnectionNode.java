/*
 * Root of the tree for one connection: it holds one Database child per database name and, for
 * top-level replica-set connections, a replica-set node. It overrides the parent-chain lookups so
 * the recursion in BaseNode ends here. Color is stored in the connection's settings. Equality
 * follows the connection details. The tooltip is gathered on a background thread. Its state can be
 * written to a NodeDocument for restoring.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.Messages;
import app.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.readpref.ReadPreferences;
import t3.utils.connman.server.ServerEntry;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public final class ConnectionNode extends BaseNode implements ReadyAware {
	private Connection connection;
	private ReplicaSetNode replicaSet;
	private final List children;
	private static final String NODE_TYPE = "ConnectionNode";

	public ConnectionNode(Connection connection)
	{
		replicaSet = null;
		// The list must exist before refreshChildren runs, because that method clears it first.
		children = new ArrayList();
		this.connection = connection;
		refreshChildren(connection);
        // The replica-set node is built after the databases, and only for a replica set that is
        // not a child connection; in all other cases it stays null.
        if (connection.isReplicaSet()&&!connection.isChildConnection())
			replicaSet = new ReplicaSetNode(this);
	}

	ConnectionNode(NodeDocument obj, ParamBundle params) {
		this(obj.getConnection());
	}

	public static ConnectionNode create(Connection con) {
		ConnectionNode cn = new ConnectionNode(con);
		// Only this factory marks the node ready; the constructors do not.
		cn.markReady();
		return cn;
	}

	public void refreshChildren(Connection con) {
		children.clear();
		List list = con.getDatabaseNames();
        if (list == null)
			return;
		// The TreeSet sorts the names and drops duplicates, so databases appear in alphabetical
		// order. A null list leaves the children empty after the clear above.
		TreeSet sortedList = new TreeSet(list);
        for (Iterator iterator = sortedList.iterator(); iterator.hasNext();)
		{
			String str = (String)iterator.next();
			(new Database(str, this)).attach();
		}

	}

	public ReplicaSetNode getReplicaSet() {
		return replicaSet;
	}

	public String getName() {
		return connection.getName();
	}

	public List getChildren() {
		return children;
	}

	public Connection getConnection() {
		return connection;
	}

    public ConnectionNode getConnectionNode()
	{
		return this;
	}

	void addChild(Database db)
	{
		children.add(db);
	}

	/** Same as {@link #getChild(String)}. */
	public Database findDatabase(String dbName)
	{
		return getChild(dbName);
	}

	/** Same as {@link #removeChild(Database)}. */
	public void removeDatabase(Database db)
	{
		removeChild(db);
	}

	public void removeChild(Database db)
	{
		children.remove(db);
	}

	public Database getChild(String dbName)
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			Database db = (Database)it.next();
			if (db.getName().equals(dbName))
				return db;
		}

		return null;
	}

	public BaseNode getParent()
	{
		// Null parent marks this as the root; BaseNode.getColor stops here, and getConnection and
		// getConnectionNode are overridden so they do not recurse further.
		return null;
	}

	public void setColor(Color color)
	{
		// Color lives in the connection's color settings, not in the BaseNode field, so it is
		// shared by everything that reads that connection's settings.
		connection.getColorSettings().setColor(color);
	}

	public Color getColor()
	{
		return connection.getColorSettings().getColor();
	}

	@Override
	public boolean hasTooltip() {
		return true;
	}

	@Override
    public void fetchTooltip(Consumer<StyledString> tooltipConsumer, boolean forceAsync) {
        if (getConnection() == null) return;
            // Every call starts a new thread, and the consumer is called on it, not on the UI
            // thread.
            NamedThread t = new NamedThread(() -> {
                Connection2 d = connection.getDetails();
                StyledString s = new StyledString();
                Messages.appendLine(s, Messages.labeled("Connection:", connection.getName()));
                if(d.hasUser()) {
                    Messages.appendLine(s, Messages.labeled("User:", d.getUserName()));
                }
                StringBuilder b = new StringBuilder();
                connection.getServerDescriptions().forEach((serverDescription) -> {
                    b.append("\n\t").append(serverDescription.toString());
                });
                Messages.appendLine(s, Messages.labeled("Server(s):" , b.toString()));
                // add read preference
                ReadPreferences.fromDetails(d).ifPresent((readPreference) -> {
                    Messages.appendLine(s, Messages.labeled("Read preference mode:", readPreference.toString()));
                });
                // Server version and SSH tunnel lines are added only while the connection is
                // connected; the tunnel shows as user@host:port.
                if (connection.isConnected()) {
                    Messages.appendLine(s, Messages.labeled("Server version:", getConnection().getServerVersion()));
                    if (d.usesSshTunnel()) {
                        Messages.appendLine(s, Messages.labeled("SSH tunnel:", d.getSshUser() + "@" + d.getSshHost() + ":" + d.getSshPort()));
                    }
                }
                tooltipConsumer.accept(s);
            }, "ConnectionNode#fetchAsyncToolTipText");
            t.start();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ConnectionNode))
			return false;
		ConnectionNode that = (ConnectionNode)obj;
		// Two nodes are equal when their connections' details are equal, and hashCode uses the
		// same value so the two stay consistent.
		return Objects.equals(this.connection.getDetails(), that.connection.getDetails());
	}

	public int hashCode()
	{
		return Objects.hash(new Object[] {
			this.connection.getDetails()
		});
	}

	public NodeDocument toDocument()
	{
		NodeDocument ret = new NodeDocument();
        ret.put("connectionId", connection.getId().toString());
		// For a child connection the parent id (or "" under the "parentConnection" key when
		// absent) is saved, along with host and port from the first server address. Top-level
		// connections save empty host and parent and port 0.
		if (connection.isChildConnection())
		{
			if (connection.getDetails().getParentId() != null)
                ret.put("parentConnectionID", connection.getDetails().getParentId().toString());
			else
                ret.put("parentConnection", "");
			ServerEntry server = (ServerEntry)connection.getServerAddresses().get(0);
            ret.put("host", server.getHost());
            ret.put("port", server.getPort());
		} else
		{
            ret.put("parentConnectionID", "");
            ret.put("host", "");
            ret.put("port", 0);
		}
		return ret;
	}

    public SettingsMap toSettings() {
        return toDocument();
	}
}
