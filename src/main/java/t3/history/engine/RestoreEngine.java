package t3.history.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.utils.ActionCanceledException;
import t3.eldanex.gui.AppWindow;
import t3.history.HistoryStore;
import t3.history.RestoreAnalysis;
import t3.history.errors.restore.RestoreException;
import t3.history.model.ActionData;
import t3.history.model.OperationType;
import t3.history.selection.DocumentSelection;
import t3.utils.connman.Connection;
import t3.utils.settings.Settings;
import t3.utils.tree.Operation;

/**
 * Restores recorded actions into a collection in the background, as an operation of the window.
 * A recorded document with no live document of its '_id' is inserted; one whose restore does not
 * conflict (see {@link RestoreAnalysis}) is written over the live document; a conflicting one is
 * skipped, overwritten or inserted under a new '_id' as the selections say, and when none names it,
 * an update is overwritten and a deletion skipped. The live documents a restore overwrites are
 * recorded in the history as an action of their own.
 */
public class RestoreEngine {

    private static final int BATCH = 1000;

    private final Connection connection;
    private final HistoryStore store;
    /**
     * volatile because cancel is called from another thread than the restore thread.
     */
    private volatile boolean cancelled;

    public RestoreEngine(Settings settings, Connection connection, String charset) {
        this.connection = connection;
        this.store = new HistoryStore(settings, charset);
    }

    /**
     * Restores the action into the collection (in the action's database); the future gives the
     * number of documents written.
     */
    public CompletableFuture<Integer> restore(String collectionName, DocumentSelection overwrite, DocumentSelection skip,
            DocumentSelection insertNew, ActionData data, OperationType type) {
        // Reset on every restore, so the engine can restore again after a cancel.
        cancelled = false;
        CompletableFuture<Integer> future = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            String title = "Restore " + data.getDatabase() + "." + collectionName + " from Collection History";
            // Without a window a standalone operation is made, so the rest runs the same.
            Operation operation = AppWindow.getInstance() == null ? new Operation(title) : AppWindow.getInstance().getOperations().start(title);
            operation.setCancelHandler(this::cancel);
            try {
                int written = run(connection.getDatabase(data.getDatabase()).getCollection(collectionName), overwrite, skip,
                        insertNew, data, type, operation);
                // Documents written before the cancel stay written, and the future fails even so.
                if (cancelled) {
                    operation.cancel();
                    future.completeExceptionally(new ActionCanceledException());
                } else {
                    operation.setStatus(written + " documents restored");
                    operation.finish();
                    future.complete(written);
                }
            } catch (RestoreException | RuntimeException e) {
                operation.fail("Restore failed", e);
                future.completeExceptionally(e);
            }
        }, "Restore from Collection History");
        // A daemon thread, so a running restore does not keep the program from exiting.
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private int run(MongoCollection<Document> collection, DocumentSelection overwrite, DocumentSelection skip,
            DocumentSelection insertNew, ActionData data, OperationType type, Operation operation) throws RestoreException {
        List<Document> versions = data.readVersions();
        List<Document> overwritten = new ArrayList<>();
        List<Document> written = new ArrayList<>();
        int count = 0;
        for (int start = 0; start < versions.size() && !cancelled; start += BATCH) {
            List<Document> batch = versions.subList(start, Math.min(versions.size(), start + BATCH));
            Map<Object, Document> live = RestoreAnalysis.liveDocuments(collection, batch);
            for (Document version : batch) {
                Object id = version.get("before", Document.class).get("_id");
                Document current = live.get(id);
                Document restored = RestoreAnalysis.restored(type, version, current);
                boolean conflict = RestoreAnalysis.conflicts(type, version, current);
                // No live document means the restored document is inserted. It is counted but not
                // recorded as overwritten.
                if (current == null) {
                    collection.insertOne(restored);
                } else if (conflict && skip.contains(id)) {
                    continue;
                } else if (!conflict || overwrite.contains(id) || !insertNew.contains(id) && type == OperationType.Update) {
                    collection.replaceOne(Filters.eq("_id", id), restored);
                    // The live document is kept, so that this restore can itself be undone from
                    // the history.
                    overwritten.add(current);
                    written.add(restored);
                } else if (insertNew.contains(id)) {
                    // Inserted under a fresh ObjectId beside the live document, which is left as
                    // it is.
                    restored.put("_id", new ObjectId());
                    collection.insertOne(restored);
                } else {
                    // A conflicting deletion named by no selection is skipped.
                    continue;
                }
                count++;
            }
            // Progress counts the versions handled, capped at the total. E.g. 2500 versions report
            // 1000, 2000, 2500.
            operation.setProgress(Math.min(versions.size(), start + BATCH), versions.size());
        }
        // Recorded even after a cancel, holding what was overwritten so far. Nothing is recorded
        // when nothing was overwritten.
        store.record(data.getConnectionId(), data.getDatabase(), collection.getNamespace().getCollectionName(), "Restore",
                OperationType.Update, overwritten, written);
        return count;
    }

    public void cancel() {
        cancelled = true;
    }
}
