package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.tree.BaseNode;
import t3.utils.tree.Database;

/**
 * A folder of a database whose children are read from the server. {@link #load()} fills it from
 * what the connection has loaded; until then the folder holds only the nodes added to it and is not loaded.
 */
public abstract class LoadableNode extends BaseNode {

	private final Database database;
	/**
	 * Synchronized because FolderContainer calls load() from its own thread while the UI reads the
	 * children.
	 */
	private final List<Object> children = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Guarded by its own lock, which also covers setting loaded.
	 */
	private final List<Consumer<Object>> waiting = new ArrayList<>();
	/** Nodes added from outside {@link #fill()} (e.g. a new target collection), kept when the folder loads. */
	private final List<Object> added = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Tells addNode whether a child comes from fill() or from outside.
	 */
	private boolean filling;
	private volatile boolean loaded;

	protected LoadableNode(Database database) {
		this.database = database;
	}

	/** The folder's label without its count, e.g. "Collections". */
	protected abstract String getLabel();

	/** Adds a child node for everything the connection has loaded for this folder. */
	protected abstract void fill();

	@Override
	public String getName() {
		// The count shows only once loaded, e.g. "Collections (12)".
		return loaded ? getLabel() + " (" + children.size() + ")" : getLabel();
	}

	@Override
	public BaseNode getParent() {
		return database;
	}

	public Database getDatabase() {
		return database;
	}

	/** The name of the database the folder belongs to. */
	public String getOwnerName() {
		return database.getName();
	}

	/** "database/folder", the folder's name in statistics. */
	public String getCollectionName() {
		return getOwnerName() + "/" + getLabel();
	}

	/** The database, where the folder's nodes look up their sibling collections. */
	public Database getCollectionRegistry() {
		return database;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public List getChildren() {
		synchronized (children) {
			// The copy is taken under the list's lock, so callers can iterate it while the folder
			// changes.
			return new ArrayList<>(children);
		}
	}

	protected void addNode(Object child) {
		children.add(child);
		// Nodes made by fill() are not recorded, so a reload rebuilds them instead of adding them
		// twice.
		if (!filling) {
			added.add(child);
		}
	}

	public void removeNode(Object child) {
		children.remove(child);
		added.remove(child);
	}

	/** Rebuilds the children (keeping the nodes added from outside) and runs the consumers waiting for the load. */
	public void load() {
		children.clear();
		filling = true;
		fill();
		filling = false;
		children.addAll(added);
		List<Consumer<Object>> ready;
		synchronized (waiting) {
			// Set under the lock whenLoaded checks, so each consumer is either queued before the
			// copy or run directly; none is lost.
			loaded = true;
			ready = new ArrayList<>(waiting);
			waiting.clear();
		}
		// Consumers run outside the lock, on the thread that called load().
		ready.forEach(c -> c.accept(this));
		if (getDatabase() != null) {
			getDatabase().changed(this);
		}
	}

	/** Runs the consumer with this folder once it is loaded, at once when it already is. */
	public void whenLoaded(Consumer<Object> consumer) {
		synchronized (waiting) {
			if (!loaded) {
				waiting.add(consumer);
				return;
			}
		}
		// Already loaded: runs at once on the caller's thread.
		consumer.accept(this);
	}

	/** Empties the folder so that it is loaded again. */
	public void reset() {
		// Outside additions are dropped too; consumers still waiting stay queued.
		loaded = false;
		children.clear();
		added.clear();
	}
}
