/*
 * Runs a MongoDB index build for the owning view: it either rejects a new name already in use or
 * drops the index being replaced, shows a progress message in the view's panel, creates the index
 * from the given keys and options, and then checks the refreshed index list for the new name.
 * Failures are signalled by throwing, so the caller of execute learns the outcome from the
 * exception.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import java.util.function.Supplier;

import org.bson.Document;

import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.swt.SwtUtils;

class IndexBuildTask extends BackgroundTask {

	final Document keys;
	final IndexOptions options;

	final String existingName;
	final String newIndexName;

	final IndexManagerView owner;

	final boolean dropExisting;

	IndexBuildTask(IndexManagerView view, boolean dropExisting, final String existingName, final String newName,
			final Document keys, final IndexOptions options) {
		this.owner = view;
		this.dropExisting = dropExisting;
		this.existingName = existingName;
		this.newIndexName = newName;
		this.keys = keys;
		this.options = options;
	}

	@Override
	public void execute() {
		// Stays false through the drop branch, and past the duplicate check because a match there
		// throws, so the final search always starts from false.
		boolean found = false;
		MongoCollection<Document> collection = owner.connection.getDatabase(owner.databaseName)
				.getCollection(owner.collectionName);
		// Without a drop, a new name that already appears in the index list stops the build before
		// anything on the server changes.
		if (!dropExisting) {
			for (Document doc : collection.listIndexes()) {
				if (null != newIndexName && newIndexName.equals(doc.getString("name"))) {
					found = true;
					break;
				}
			}
			if (found)
				throw new IndexBuildException(
						"The build returned no error, but the new index could not be created.\nProbably, another index with the exact same key set already exists.",
						100);
		} else {
			// Drops only when an index named existingName is actually listed, so an absent index
			// is not an error; existingName must be non-null on this path.
			for (Document doc : collection.listIndexes()) {
				final String name = doc.getString("name");
				if (existingName.equals(name)) {
					collection.dropIndex(existingName);
				}
			}
		}
		// The status update goes through SwtUtils.syncExec instead of touching the panel directly,
		// and it happens after any drop but before the create call.
		SwtUtils.syncExec((Supplier<Object>) () -> {
			owner.progressPanel.showTask(
					dropExisting ? "Index drop and recreation is in progress" : "Index creation is in progress",
					IndexBuildStatus.IN_PROGRESS);
			return null;
		});

		collection.createIndex(keys, options);

		// Success is judged by the new name appearing in the refreshed list; with a null
		// newIndexName, found stays false and the build is reported as failed.
		for (Document doc : collection.listIndexes()) {
			if (null != newIndexName && newIndexName.equals(doc.getString("name"))) {
				found = true;
				break;
			}
		}
		if (!found)
			throw new IllegalArgumentException(
					"The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
	}
}
