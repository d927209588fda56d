package t3.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.bson.Document;

import app.utils.NamedThread;
import t3.utils.json.DocumentConverter;
import utils.document.DocumentRoot;
import utils.document.TimestampedField;

/**
 * Collection statistics (collStats) of a connection, read in the background and kept for a
 * minute. Each result is a {@link TimestampedField} that records when it was read.
 */
public class StatsCache {

    static final int MAX_AGE_MS = 60_000;

    private final Connection connection;
    /**
     * Keyed by "database.collection". A value may still be running, done or failed.
     */
    private final Map<String, ListenableFuture<DocumentRoot>> entries = new ConcurrentHashMap<>();
    private final ListeningExecutorService executor =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(NamedThread.factory("StatsCache")));

    StatsCache(Connection connection) {
        this.connection = connection;
    }

    /**
     * A future already handed out still completes.
     */
    public void invalidate(String database, String collection) {
        entries.remove(database + "." + collection);
    }

    /** The statistics of the collection: cached ones younger than a minute, else read anew. */
    public ListenableFuture<DocumentRoot> fetch(String database, String collection) {
        // compute is atomic per key, so callers fetching at the same time share one read.
        return entries.compute(database + "." + collection, (key, old) -> {
            // A read still running is reused whatever its age. A finished one is reused only while
            // fresh.
            if (old != null && (!old.isDone() || isFresh(old))) {
                return old;
            }
            return executor.submit(() -> (DocumentRoot) new TimestampedField(DocumentConverter.fromDocument(
                    connection.getDatabase(database).runCommand(new Document("collStats", collection)))));
        });
    }

    /**
     * Called only on a finished future, so get returns at once. A failed read counts as stale and
     * is read again.
     */
    private static boolean isFresh(ListenableFuture<DocumentRoot> done) {
        try {
            return !((TimestampedField) done.get()).isOlderThan(MAX_AGE_MS);
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }
}
