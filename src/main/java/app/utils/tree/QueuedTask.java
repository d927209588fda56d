package app.utils.tree;

import java.util.concurrent.CompletableFuture;

/**
 * Work waiting in a {@link LatestTaskExecutor}, with the future that tells how it ended.
 */
final class QueuedTask {

    final Runnable runnable;
    final CompletableFuture<Void> future = new CompletableFuture<>();

    QueuedTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
