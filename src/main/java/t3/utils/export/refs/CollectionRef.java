package t3.utils.export.refs;

import java.util.LinkedHashMap;
import java.util.Map;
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

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    public static CollectionRef fromMap(Map<?, ?> map) {
        Object id = map.get("connectionId");
        return new CollectionRef(id == null ? null : UUID.fromString(id.toString()), (String) map.get("database"),
                (String) map.get("collection"));
    }

    @Override
    public String toString() {
        return database + "." + collection;
    }
}
