package t3.utils.tree;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.Messages;
import app.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.tree.folders.BucketsNode;
import t3.utils.tree.folders.CollectionsNode;
import t3.utils.tree.folders.FunctionsNode;
import t3.utils.tree.folders.LoadableNode;
import t3.utils.tree.folders.RolesNode;
import t3.utils.tree.folders.SystemCollectionsNode;
import t3.utils.tree.folders.UsersNode;
import t3.utils.tree.folders.ViewsNode;

/**
 * A database of a connection, with its folders of collections, system collections, views,
 * GridFS buckets, functions, users and roles.
 */
public class Database extends BaseNode {

	private final String name;
	private final ConnectionNode parent;
	/**
	 * Field initializers run before the constructor body, so a folder reading this database's name
	 * or parent while it is built sees null.
	 */
	private final CollectionsNode collections = new CollectionsNode(this);
	private final SystemCollectionsNode systemCollections = new SystemCollectionsNode(this);
	private final ViewsNode views = new ViewsNode(this);
	private final BucketsNode buckets = new BucketsNode(this);
	private final FunctionsNode functions = new FunctionsNode(this);
	private final UsersNode users = new UsersNode(this);
	private final RolesNode roles = new RolesNode(this);

	/**
	 * Copy-on-write, so listeners can be added from any thread while changed() is iterating.
	 */
	private final List<Consumer<BaseNode>> changeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	public Database(String name, ConnectionNode parent) {
		this.name = name;
		this.parent = parent;
	}

	/** Adds the database to its connection node. */
	public void attach() {
		// Kept out of the constructor, so the node joins its connection node only when the caller
		// decides.
		parent.addChild(this);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BaseNode getParent() {
		return parent;
	}

	/** A database of a closed connection shows no folders. */
	public boolean isDeferred() {
		Connection c = getConnection();
		// Both a missing connection and a disconnected one count as deferred.
		return c == null || !c.isConnected();
	}

	public CollectionsNode getCollectionsNode() {
		return collections;
	}

	public SystemCollectionsNode getSystemCollectionsNode() {
		return systemCollections;
	}

	public ViewsNode getViewsNode() {
		return views;
	}

	public BucketsNode getBucketsNode() {
		return buckets;
	}

	public FunctionsNode getFunctionsNode() {
		return functions;
	}

	public UsersNode getUsersNode() {
		return users;
	}

	public RolesNode getRolesNode() {
		return roles;
	}

	/** Same as {@link #getCollectionsNode()}. */
	public CollectionsNode getCollectionsFolder() {
		return collections;
	}

	/** Same as {@link #isCollectionsLoaded()}. */
	public boolean isLoaded() {
		return isCollectionsLoaded();
	}

	/** The listener hears of each folder of the database that is loaded again. */
	public void addChangeListener(Consumer<BaseNode> listener) {
		changeListeners.add(listener);
	}

	/** Tells the listeners that the folder was loaded again. */
	public void changed(BaseNode folder) {
		changeListeners.forEach(l -> l.accept(folder));
	}

	public boolean isCollectionsLoaded() {
		return collections.isLoaded();
	}

	public boolean isViewsLoaded() {
		return views.isLoaded();
	}

	public boolean isBucketsLoaded() {
		return buckets.isLoaded();
	}

	public List getCollectionItems() {
		return collections.getChildren();
	}

	public List getViewItems() {
		return views.getChildren();
	}

	public List getFunctionItems() {
		return functions.getChildren();
	}

	/**
	 * Fills the folders whose content the connection has loaded and hands each to the consumer,
	 * e.g. to refresh it in the tree.
	 */
	public void whenLoaded(Consumer<Object> consumer) {
		// Functions, users and roles are not loaded here, though reset() clears them as well.
		for (LoadableNode folder : new LoadableNode[] {collections, systemCollections, views, buckets}) {
			folder.load();
			consumer.accept(folder);
		}
	}

	/** Forgets the loaded folders, so they are read again when shown. */
	public void reset() {
		// The connection's cache for this database is dropped first, so the folders read fresh
		// content; getConnection() must not be null here.
		getConnection().invalidate(name);
		for (LoadableNode folder : new LoadableNode[] {collections, systemCollections, views, buckets, functions, users, roles}) {
			folder.reset();
		}
	}

	/** The collection or view of that name among the loaded folders, or null. */
	public NamedNode findCollection(String collectionName) {
		// Searched in this order, and the first exact, case-sensitive match wins.
		for (LoadableNode folder : new LoadableNode[] {collections, systemCollections, views}) {
			for (Object child : folder.getChildren()) {
				// Every child must be a NamedNode, or the cast throws ClassCastException.
				if (((NamedNode) child).getName().equals(collectionName)) {
					return (NamedNode) child;
				}
			}
		}
		return null;
	}

	/** The collection (not view) of that name among the loaded folders, or null. */
	public CollectionNode getCollection(String collectionName) {
		NamedNode node = findCollection(collectionName);
		// A view found by that name gives null here, while hasCollection still reports true.
		return node instanceof CollectionNode ? (CollectionNode) node : null;
	}

	public boolean hasCollection(String collectionName) {
		return findCollection(collectionName) != null;
	}

	@Override
	public void setColor(Color color) {
		// Kept under the database name in the connection's colour settings.
		getConnection().getColorSettings().setColor(color, name);
	}

	@Override
	public Color getColor() {
		Color own = getConnection().getColorSettings().getColor(name);
		// Without a colour of its own, the database takes its connection node's colour.
		return own != null ? own : parent.getColor();
	}

	@Override
	public boolean hasTooltip() {
		return true;
	}

	/** Database statistics (dbStats), read on a thread of its own. */
	@Override
	public void fetchTooltip(Consumer<StyledString> tooltipConsumer, boolean forceRefresh) {
		Connection c = getConnection();
		// A closed connection fetches nothing, and the consumer is then never called.
		if (c == null || !c.isConnected()) {
			return;
		}
		// dbStats is a server round trip, so it runs off the calling thread, and the consumer is
		// called on this worker thread.
		new NamedThread(() -> {
			StyledString s = new StyledString();
			Messages.appendLine(s, Messages.labeled("Database:", name));
			Messages.appendLine(s, getTooltipDetails());
			try {
				Document stats = c.getDatabase(name).runCommand(new Document("dbStats", 1));
				Messages.appendLine(s, Messages.labeled("Collections:", String.valueOf(stats.get("collections"))));
				Messages.appendLine(s, Messages.labeled("Objects:", String.valueOf(stats.get("objects"))));
				Messages.appendLine(s, Messages.labeled("Data Size:", Messages.formatSize((Number) stats.get("dataSize"))));
				Messages.appendLine(s, Messages.labeled("Storage Size:", Messages.formatSize((Number) stats.get("storageSize"))));
				Messages.appendLine(s, Messages.labeled("Indexes:", String.valueOf(stats.get("indexes"))));
			} catch (RuntimeException e) {
				s.append("\nUnable to retrieve database stats.");
			}
			tooltipConsumer.accept(s);
		}, "Database#fetchTooltip").start();
	}
}
