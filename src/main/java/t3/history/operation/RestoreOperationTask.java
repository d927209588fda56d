/*
 * Scans the action file's versions against the operation's collection on a daemon thread, and uses
 * the cancelled flag as the scan's stop check. When changes are applied and nothing was cancelled,
 * a RestoreEngine restore runs and is joined before the analysis is stored. The future then
 * completes with the operation.
 */
package t3.history.operation;

import java.util.concurrent.CompletableFuture;

import app.utils.ActionCanceledException;
import t3.history.HistoryStore;
import t3.history.RestoreAnalysis;
import t3.history.engine.RestoreEngine;
import t3.history.errors.restore.RestoreException;
import t3.history.selection.DocumentSelection;
import t3.utils.settings.Settings;

/**
 * Scans a restore operation's action against the live collection in the background (and, when the
 * operation applies changes, restores it). Cancelling ends the future with an
 * {@link ActionCanceledException}.
 */
public class RestoreOperationTask {

    private final RestoreOperation operation;
    /**
     * Volatile because cancel() writes it on the caller's thread while run() and the scan read it
     * on the background thread.
     */
    private volatile boolean cancelled;
    private CompletableFuture<RestoreOperation> future;

    public RestoreOperationTask(RestoreOperation operation) {
        this.operation = operation;
    }

    /** Starts the scan; the future gives the operation with its analysis. */
    public CompletableFuture<RestoreOperation> start() throws RestoreException {
        // Checked before any thread starts, so a closed connection is thrown here rather than
        // reported through the future.
        if (operation.getConnection() == null || !operation.getConnection().isConnected()) {
            throw new RestoreException("The connection of the collection is not open");
        }
        future = new CompletableFuture<>();
        Thread thread = new Thread(this::run, "Restore conflicts scan");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private void run() {
        try {
            RestoreAnalysis analysis = RestoreAnalysis.scan(operation.getCollection(), operation.getActionData().readVersions(),
                    operation.getOperationType(), () -> cancelled);
            // With three empty selections, conflicting updates are overwritten and conflicting
            // deletions skipped; join rethrows a restore failure as a CompletionException, caught
            // below.
            if (!cancelled && operation.isApplyChanges()) {
                new RestoreEngine(Settings.instance(), operation.getConnection(), HistoryStore.CHARSET)
                        .restore(operation.getCollection().getNamespace().getCollectionName(), DocumentSelection.none(),
                                DocumentSelection.none(), DocumentSelection.none(), operation.getActionData(),
                                operation.getOperationType())
                        .join();
            }
            // After cancel() the future is already failed, so this complete has no effect and the
            // caller sees the ActionCanceledException.
            operation.setAnalysis(analysis);
            future.complete(operation);
        } catch (RestoreException | RuntimeException e) {
            future.completeExceptionally(e);
        }
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.completeExceptionally(new ActionCanceledException());
        }
    }
}
