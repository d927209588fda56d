package t3.utils.export.refs;

import java.util.UUID;

/** A collection by the id of its saved connection, its database and its name (any may be unset). */
public final class CollectionRef {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    public CollectionRef(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    /**
     * Two refs to the same collection are not equal, because there is no equals; they compare by
     * identity.
     */
    public static CollectionRef of(UUID connectionId, String database, String collection) {
        return new CollectionRef(connectionId, database, collection);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String toString() {
        // An unset part prints as "null"; for example, database "shop" with no collection gives
        // "shop.null".
        return database + "." + collection;
    }
}
