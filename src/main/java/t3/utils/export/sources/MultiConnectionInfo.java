/*
 * Describes a MongoDB source that is a whole database. It passes null as the collection to
 * ConnectionInfo and keeps a fixed list of collection names, which ExportUnit exports one by one.
 */
package t3.utils.export.sources;

import java.util.List;
import java.util.UUID;

import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.c.ConnectionType;

/** A database as a source: its collections, each exported on its own. */
public class MultiConnectionInfo extends ConnectionInfo {

    private final List<String> collections;

    public MultiConnectionInfo(UUID id, String databaseName, List<String> collections) {
        super(ConnectionType.MONGODB, id, databaseName, null);
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list leave the
        // source unchanged. It throws NullPointerException for a null list or a null name.
        this.collections = List.copyOf(collections);
    }

    public List<String> getCollections() {
        return collections;
    }

    @Override
    public String getDetails() {
        // An empty list gives null details, not an empty string.
        return collections.isEmpty() ? null : String.join("\n", collections);
    }

    @Override
    public String getSummary() {
        return getDescription() + " (" + collections.size() + " collections)";
    }
}
