package t3.utils.tree;

import com.google.common.util.concurrent.ListenableFuture;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import app.utils.Messages;
import utils.document.DocumentRoot;

/**
 * The statistics line under a collection: its document count and data size, read with
 * collStats through the connection's statistics cache.
 */
public class StatsNode extends ConnectionLeafNode {

	private final CollectionNode collection;

	public StatsNode(CollectionNode collection) {
		super(collection);
		this.collection = collection;
	}

	/** Starts reading the statistics (if not cached) and runs the callback once they are there. */
	public void fetch(Runnable whenDone) {
		// Runs whenDone on the thread that completes the future, or at once if it is done, so UI
		// work must be handed to the display thread by the caller.
		stats().addListener(whenDone, Runnable::run);
	}

	private ListenableFuture<DocumentRoot> stats() {
		return getConnection().getStatsCache().fetch(collection.getOwnerName(), collection.getName());
	}

	@Override
	public String getName() {
		ListenableFuture<DocumentRoot> f = stats();
		// Called for every label paint and must not block, so a pending read shows a placeholder.
		if (!f.isDone()) {
			return "Statistics (...)";
		}
		try {
			DocumentRoot stats = f.get();
			Object count = stats.get("count");
			Object size = stats.get("size");
			// E.g. count 12345 gives "Statistics: 12,345 documents, ..." with US grouping in any
			// locale; a missing or non-number field shows "?".
			return "Statistics: " + (count instanceof Number ? NumberFormat.getNumberInstance(Locale.US).format(count) : "?")
					+ " documents, " + (size instanceof Number ? Messages.formatSize((Number) size) : "?");
		} catch (InterruptedException | ExecutionException e) {
			// A failed read shows a fixed text without its cause.
			return "Statistics unavailable";
		}
	}
}
