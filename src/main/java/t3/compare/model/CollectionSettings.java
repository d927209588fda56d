/*
 * Describes one side of a comparison: the collection, given by a connection id plus database and
 * collection names, and the filter and projection texts that narrow it. The location is fixed at
 * construction, and only the filter and projection can change afterwards.
 */
package t3.compare.model;

import java.util.UUID;

import t3.utils.connman.Connection2;

/**
 * One side of a comparison: the collection (by its connection's id, database and name) and the
 * filter and projection (JSON texts) that select its documents and fields.
 */
public class CollectionSettings {
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    private String filter;
    private String projection;

    /**
     * Only the connection's id is kept; the settings hold no reference to the connection object.
     */
    public CollectionSettings(Connection2 connectionInfo, String databaseName, String collectionName, String filter,
            String projection) {
        this(connectionInfo.getId(), databaseName, collectionName, filter, projection);
    }

    public CollectionSettings(UUID connectionId, String databaseName, String collectionName, String filter,
            String projection) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
        this.projection = projection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The collection's full name, database.collection. */
    public String getName() {
        // The two names are joined with a dot: database "sales" and collection "orders" give
        // "sales.orders". getNamespace returns the same text.
        return databaseName + "." + collectionName;
    }

    public String getNamespace() {
        return getName();
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }
}
