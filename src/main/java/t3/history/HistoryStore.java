package t3.history;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.AppDataDirectory;
import t3.history.errors.restore.RestoreException;
import t3.history.model.ActionData;
import t3.history.model.HistoryEntry;
import t3.history.model.OperationType;
import t3.utils.settings.Settings;

/**
 * The collection history: for each collection (of a connection) a folder of recorded actions, one
 * file each, holding the documents an edit changed or deleted as they were before it (and, for
 * updates, after it). The folder is {@code history} in the data folder, or the setting
 * {@code CollectionHistory.folder}.
 */
public class HistoryStore {

    /** The charset the history's files are written in. */
    public static final String CHARSET = "UTF-8";

    /**
     * Extended JSON keeps BSON types such as ObjectId, dates and longs, so a restored document
     * equals the recorded one.
     */
    private static final JsonWriterSettings EXACT = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();

    private final Path root;
    private final Charset charset;

    public HistoryStore(Settings settings, String charset) {
        String folder = settings.getSection("CollectionHistory").getString("folder");
        // A blank setting counts as unset.
        this.root = folder == null || folder.isBlank() ? AppDataDirectory.resolve("history") : Path.of(folder);
        this.charset = Charset.forName(charset);
    }

    private Path folder(UUID connectionId, String database, String collection) {
        // Database and collection names are URL-encoded, so a '/' or ':' in them cannot break or
        // leave the path. The connection id is a UUID and needs no encoding.
        return root.resolve(connectionId.toString()).resolve(encode(database)).resolve(encode(collection));
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    /**
     * Records an action: the documents before it and, for updates, after it (the same documents in
     * any order, matched by '_id'). Nothing is recorded when no document was changed.
     */
    public HistoryEntry record(UUID connectionId, String database, String collection, String title, OperationType type,
            List<Document> before, List<Document> after) throws RestoreException {
        // No changed documents means no file is written and null is returned.
        if (before.isEmpty()) {
            return null;
        }
        Path folder = folder(connectionId, database, collection);
        // The name starts with the time in milliseconds. The random UUID keeps two actions in the
        // same millisecond apart.
        Path file = folder.resolve(System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json");
        // written under another name first, so that a listing never reads a half-written action
        Path part = file.resolveSibling(file.getFileName() + ".part");
        try {
            Files.createDirectories(folder);
            try (BufferedWriter writer = Files.newBufferedWriter(part, charset)) {
                // The first line is the header. Each following line holds one document's before
                // and, if present, after.
                writer.write(new Document("operation", type.name()).append("title", title).append("time", new Date())
                        .append("count", before.size()).toJson(EXACT));
                // Matching by '_id' lets the after list come in any order.
                Map<Object, Document> afterById = new HashMap<>();
                after.forEach(document -> afterById.put(document.get("_id"), document));
                for (Document document : before) {
                    Document version = new Document("before", document);
                    // A deletion has no after, so its lines hold only before.
                    if (afterById.containsKey(document.get("_id"))) {
                        version.append("after", afterById.get(document.get("_id")));
                    }
                    writer.newLine();
                    writer.write(version.toJson(EXACT));
                }
            }
            // The finished file appears at once under its .json name. Where the file system cannot
            // move atomically this throws, and the action is not recorded.
            Files.move(part, file, StandardCopyOption.ATOMIC_MOVE);
            return HistoryEntry.read(new ActionData(file, charset, connectionId, database, collection));
        } catch (IOException | RuntimeException e) {
            throw new RestoreException("The changed documents could not be recorded in the collection history", e);
        }
    }

    /** The recorded actions of the collection, the latest first. */
    public List<HistoryEntry> list(UUID connectionId, String database, String collection) throws RestoreException {
        Path folder = folder(connectionId, database, collection);
        List<HistoryEntry> entries = new ArrayList<>();
        // With no folder nothing has been recorded yet, so the list is empty.
        if (!Files.isDirectory(folder)) {
            return entries;
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Only finished files are read; .part files still being written are passed over.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                entries.add(HistoryEntry.read(new ActionData(file, charset, connectionId, database, collection)));
            }
        } catch (IOException | RuntimeException e) {
            // One unreadable file fails the whole listing.
            throw new RestoreException("The collection history of " + database + "." + collection + " could not be read", e);
        }
        // Sorted by the recorded time, not by file name.
        entries.sort(Comparator.comparing(HistoryEntry::getTime).reversed());
        return entries;
    }
}
