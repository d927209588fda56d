package t3.utils.connman;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * Keeps track of active Future objects.
 *
 * It is used to determine whether or not there are pending futures left.
 */
class FutureTracker {

    /**
     * Finished futures are removed lazily, on track and on hasNoPending calls.
     */
    private final Set futures = new HashSet();

    /**
     * Starts tracking of the given future object.
     *
     * @param future to start tracking
     */
    public synchronized void track(final Future future) {
        // Pruning here keeps the set from growing with completed futures.
        removeDone();
        futures.add(future);
    }

    /**
     * Determines if there are any pending futures.
     *
     * @return true if there aren't any incomplete futures left
     */
    public synchronized boolean hasNoPending() {
        // Cancelled futures count as done, so they are not treated as pending.
        removeDone();
        return futures.isEmpty();
    }

    /**
     * Removes all tracked futures.
     */
    public synchronized void clear() {
        futures.clear();
    }

    private void removeDone() {
        futures.removeIf((Predicate<Future>) Future::isDone);
    }
}
