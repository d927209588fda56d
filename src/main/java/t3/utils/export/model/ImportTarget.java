/*
 * Holds where an import writes and turns that into a plain map and back. open resolves the saved
 * connection from its id at each call and returns the target collection; toMap stores the id and
 * copy mode as strings and the masking unit as a nested map, and fromMap reverses this. The
 * setters change the target in place, so every holder of the same instance sees the change.
 */
package t3.utils.export.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.utils.export.DocumentCopyMode;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.utils.connman.Connection;

/**
 * Where an import writes: the collection (by the id of its saved connection), what happens to a
 * document whose _id is taken there, and the masking unit applied to each document.
 */
public class ImportTarget {

    /**
     * Null while no target connection is chosen; open then fails.
     */
    private UUID connectionId;
    private String database;
    private String collection;
    private DocumentCopyMode copyMode;
    /**
     * Each target starts with a fresh masking unit, replaced by withMaskingUnit or by a masking
     * map in fromMap.
     */
    private MaskingItem maskingUnit = MaskingItem.create();

    public ImportTarget(UUID connectionId, String database, String collection, DocumentCopyMode copyMode) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
        // A null mode falls back to OVERWRITE_EXISTING, which also covers maps saved without a
        // copy mode.
        this.copyMode = copyMode == null ? DocumentCopyMode.OVERWRITE_EXISTING : copyMode;
    }

    /**
     * Replaces the unit in place and returns this, so it can be chained after the constructor.
     */
    public ImportTarget withMaskingUnit(MaskingItem maskingUnit) {
        this.maskingUnit = maskingUnit;
        return this;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public DocumentCopyMode getCopyMode() {
        return copyMode;
    }

    public void setCopyMode(DocumentCopyMode copyMode) {
        this.copyMode = copyMode;
    }

    public MaskingItem getMaskingUnit() {
        return maskingUnit;
    }

    /** The target collection, its connection opened when it is not. */
    MongoCollection<Document> open() {
        // The lookup is redone at each call, so a connection removed since it was chosen surfaces
        // here as an IllegalStateException.
        Connection connection = connectionId == null ? null
                : AppWindow.getInstance().getConnectionStore().findConnection(connectionId, true);
        if (connection == null) {
            throw new IllegalStateException("The target connection is no longer saved");
        }
        return connection.getDatabase(database).getCollection(collection);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The UUID is stored as its string form and read back with UUID.fromString.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("database", database);
        map.put("collection", collection);
        // The mode is stored by constant name and read back with valueOf, so renaming a constant
        // makes older maps fail to load.
        map.put("copyMode", copyMode.name());
        map.put("masking", maskingUnit.toMap());
        return map;
    }

    public static ImportTarget fromMap(Map<?, ?> map) {
        Object id = map.get("connectionId");
        // A missing copyMode gives null, which the constructor turns into OVERWRITE_EXISTING.
        ImportTarget target = new ImportTarget(id == null ? null : UUID.fromString(id.toString()), (String) map.get("database"),
                (String) map.get("collection"), map.get("copyMode") == null ? null : DocumentCopyMode.valueOf((String) map.get("copyMode")));
        // A masking value that is missing or not a map leaves the fresh unit from the field's
        // initializer in place.
        if (map.get("masking") instanceof Map) {
            target.maskingUnit = MaskingItem.fromMap((Map<?, ?>) map.get("masking"));
        }
        return target;
    }
}
