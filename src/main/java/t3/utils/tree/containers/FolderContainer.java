package t3.utils.tree.containers;

import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.FolderNode;
import t3.utils.tree.folders.LoadableNode;

/**
 * A folder of named items (functions, users, roles) that reads their names itself, on a thread
 * of its own, the first time someone waits for it.
 */
public abstract class FolderContainer extends LoadableNode {

	private volatile List<String> names;
	private volatile boolean fetching;

	protected FolderContainer(Database database) {
		super(database);
	}

	/** Reads the item names from the server. */
	protected abstract List<String> fetchNames(Connection connection);

	/** Creates the node of one item; the node adds itself to this folder. */
	protected FolderNode createNode(String name) {
		return new FolderNode(name, this);
	}

	public void addChild(FolderNode node) {
		addNode(node);
	}

	@Override
	protected void fill() {
		if (names != null) {
			// Each node registers itself with this folder when created, so the returned node is
			// not needed here.
			names.forEach(this::createNode);
		}
	}

	@Override
	public void whenLoaded(Consumer<Object> consumer) {
		super.whenLoaded(consumer);
		// Only a waiter on an unloaded folder with no read running starts one; later waiters are
		// queued until load() runs.
		if (!isLoaded() && !fetching) {
			fetching = true;
			new NamedThread(() -> {
				try {
					names = fetchNames(getConnection());
				} catch (RuntimeException e) {
					Logger.warn("Cannot read " + getCollectionName() + ": " + e.getMessage());
				} finally {
					// Cleared whatever the outcome, so a failed read does not block a later
					// attempt.
					fetching = false;
				}
				// Runs even after a failed read, so waiting consumers are still called; with names
				// still null the folder loads empty.
				load();
			}, "FolderContainer#load").start();
		}
	}

	@Override
	public void reset() {
		names = null;
		super.reset();
	}
}
