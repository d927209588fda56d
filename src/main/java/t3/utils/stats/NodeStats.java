package t3.utils.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.utils.tree.ConnectionNode;

/**
 * Counts of what the connection tree shows (databases per connection, items per folder), kept
 * for the session and written to the debug log.
 */
public enum NodeStats {
    INSTANCE;

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public void logDatabaseCount(ConnectionNode connection, int count) {
        record("databases of " + connection.getName(), count);
    }

    public void logCollectionCount(String folder, int count) {
        record(folder, count);
    }

    private void record(String key, int count) {
        Integer old = counts.put(key, count);
        if (old == null || old != count) {
            Logger.debug("{}: {}", key, count);
        }
    }
}
