/*
 * Holds one source row of the JSON import tab and turns it into a plain map for saving, or back
 * from one. toMap stores a file source by its path and any other source as a ClipboardSource's
 * text, then the target, the optional connection id, the mode's name and the masking item's own
 * map; fromMap reads each back. Database, collection and mode can change after construction, but
 * source and connection id cannot.
 */
package t3.utils.export.collectionimport;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.export.ClipboardSource;
import app.utils.export.DocumentCopyMode;
import app.utils.export.FileSource;
import app.utils.export.InputSource;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;

/**
 * A row of the JSON import tab: a source (a file or pasted text), the database and collection it
 * goes into, what happens to a document whose _id is taken there, and its masking unit.
 */
final class ImportSourceEntry {

    private final InputSource source;
    private String database;
    private String collection;
    private final UUID connectionId;
    private DocumentCopyMode mode;
    /**
     * Each entry starts with a fresh masking item, which withMaskingItem or a masking entry read
     * by fromMap replaces.
     */
    private MaskingItem maskingItem = MaskingItem.create();

    ImportSourceEntry(InputSource source, String database, String collection, UUID connectionId, DocumentCopyMode mode) {
        this.source = source;
        this.database = database;
        this.collection = collection;
        this.connectionId = connectionId;
        this.mode = mode;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    ImportSourceEntry withMaskingItem(MaskingItem maskingItem) {
        this.maskingItem = maskingItem;
        return this;
    }

    InputSource getSource() {
        return source;
    }

    String getDatabase() {
        return database;
    }

    void setDatabase(String database) {
        this.database = database;
    }

    String getCollection() {
        return collection;
    }

    void setCollection(String collection) {
        this.collection = collection;
    }

    DocumentCopyMode getMode() {
        return mode;
    }

    void setMode(DocumentCopyMode mode) {
        this.mode = mode;
    }

    MaskingItem getMaskingItem() {
        return maskingItem;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (source instanceof FileSource file) {
            map.put("file", file.getPath().toString());
        } else {
            map.put("text", ((ClipboardSource) source).getText());
        }
        map.put("database", database);
        map.put("collection", collection);
        // A null connection id is saved as null, and fromMap reads it back as null.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        // The name written here is what DocumentCopyMode.valueOf reads in fromMap.
        map.put("mode", mode.name());
        map.put("masking", maskingItem.toMap());
        return map;
    }

    static ImportSourceEntry fromMap(Map<?, ?> map) {
        // A non-null file entry wins, so a map that holds both file and text is read as a file
        // source.
        InputSource source = map.get("file") != null ? FileSource.of(Path.of((String) map.get("file")))
                : new ClipboardSource((String) map.get("text"));
        Object id = map.get("connectionId");
        ImportSourceEntry entry = new ImportSourceEntry(source, (String) map.get("database"), (String) map.get("collection"),
                id == null ? null : UUID.fromString(id.toString()), DocumentCopyMode.valueOf((String) map.get("mode")));
        // A missing or non-map masking entry keeps the fresh item from the field initializer.
        if (map.get("masking") instanceof Map) {
            entry.maskingItem = MaskingItem.fromMap((Map<?, ?>) map.get("masking"));
        }
        return entry;
    }
}
