package t3.history.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.codecs.DocumentCodec;

import t3.history.errors.restore.RestoreException;

/**
 * The documents one recorded action changed, kept in a file of the collection history: a header
 * line, then a line per document with its version before the action ({@code before}) and, for
 * updates, after it ({@code after}).
 */
public class ActionData {

    private final Path file;
    private final Charset charset;
    private final UUID connectionId;
    private final String database;
    private final String collection;

    public ActionData(Path file, Charset charset, UUID connectionId, String database, String collection) {
        this.file = file;
        this.charset = charset;
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public Path getFile() {
        return file;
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

    /** The file's first line, the action's header. */
    Document readHeader() throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
            String line = reader.readLine();
            // An empty file gives an empty header document, not null.
            return line == null ? new Document() : Document.parse(line);
        }
    }

    /**
     * The recorded versions, one document each with {@code before} and (for updates) {@code after};
     * a UUID value stays the binary (subtype 4) it was, as the live documents are read.
     */
    public List<Document> readVersions() throws RestoreException {
        List<Document> versions = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(file, charset)) {
            // Skips the header line. On an empty file this returns null, the loop reads nothing,
            // and the list stays empty.
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Blank lines, such as a trailing one, hold no document and are skipped.
                if (!line.isBlank()) {
                    versions.add(Document.parse(line, new DocumentCodec()));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new RestoreException("The recorded documents could not be read from " + file, e);
        }
        return versions;
    }
}
