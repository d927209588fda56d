package t3.utils.connman;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;

import app.utils.AppDataDirectory;

/**
 * The one store of connections: the saved connection settings, kept in the settings folder
 * between runs, and the connections open at the moment, both found by id.
 */
public class ConnectionRegistry {

    static final String FILE_NAME = "connections.json";
    private static final int FILE_VERSION = 1;

    private static ConnectionRegistry instance;

    private final Supplier<Path> file;
    private final List<Connection2> saved = new ArrayList<>();
    private final Map<UUID, Connection> open = new ConcurrentHashMap<>();
    private boolean loaded;

    ConnectionRegistry(Supplier<Path> file) {
        this.file = file;
    }

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry(() -> AppDataDirectory.resolve(FILE_NAME));
        }
        return instance;
    }

    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        Path path = file.get();
        if (Files.exists(path)) {
            saved.addAll(read(path, true));
        }
        // set only after a good read, so a file that can't be read is never written over
        loaded = true;
    }

    /** The saved connections, in the order they were added. */
    public synchronized List<Connection2> getAll() {
        ensureLoaded();
        return new ArrayList<>(saved);
    }

    /** The saved settings of that id, or null. */
    public synchronized Connection2 find(UUID id) {
        ensureLoaded();
        return saved.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /** Asks the user to choose one of the saved connections; null when cancelled or there is none. */
    public Connection2 pick(org.eclipse.swt.widgets.Shell shell) {
        List<Connection2> all = getAll();
        int chosen = t3.utils.gui.dialogs.MessageBoxes.chooseItem(shell, "Choose Connection",
                all.stream().map(c -> c.describe(true)).toList());
        return chosen < 0 ? null : all.get(chosen);
    }

    public Connection2 findById(UUID id) {
        return find(id);
    }

    public boolean contains(UUID id) {
        return find(id) != null;
    }

    /** Saves new settings, or replaces the saved settings of the same id, and writes the file. */
    public synchronized void save(Connection2 settings) {
        ensureLoaded();
        int i = saved.indexOf(settings);
        if (i >= 0) {
            saved.set(i, settings);
        } else {
            saved.add(settings);
        }
        save();
    }

    /** Forgets the saved settings of that id and writes the file. */
    public synchronized void remove(UUID id) {
        ensureLoaded();
        saved.removeIf(c -> c.getId().equals(id));
        save();
    }

    /** Writes the saved connections to the connections file in the settings folder. */
    public synchronized void save() {
        ensureLoaded();
        write(file.get(), saved, true);
    }

    /** Writes the given connections to an export file; passwords are left out. */
    public static void exportTo(Path path, List<Connection2> connections) {
        write(path, connections, false);
    }

    /**
     * Saves the connections of an export file and returns them. One whose id is saved already is
     * added under a new id, so importing never overwrites a saved connection.
     */
    public synchronized List<Connection2> importFrom(Path path) {
        ensureLoaded();
        List<Connection2> added = new ArrayList<>();
        for (Connection2 c : read(path, false)) {
            Connection2 fresh = contains(c.getId()) ? c.withNewId() : c;
            saved.add(fresh);
            added.add(fresh);
        }
        save();
        return added;
    }

    private static List<Connection2> read(Path path, boolean withPasswords) {
        try {
            Document root = Document.parse(Files.readString(path, StandardCharsets.UTF_8));
            List<Connection2> list = new ArrayList<>();
            for (Document d : root.getList("connections", Document.class, List.of())) {
                if (!withPasswords) {
                    d.remove("password");
                }
                list.add(Connection2.fromDocument(d));
            }
            return list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path path, List<Connection2> connections, boolean withPasswords) {
        List<Document> docs = new ArrayList<>();
        connections.forEach(c -> docs.add(c.toDocument(withPasswords)));
        Document root = new Document("version", FILE_VERSION).append("connections", docs);
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, root.toJson(JsonWriterSettings.builder().indent(true).build()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ----- open connections -------------------------------------------------------------------

    /** Keeps an open connection so that it can be found by id. */
    public void register(Connection connection) {
        open.put(connection.getId(), connection);
        connection.addClosedListener(c -> open.remove(c.getId(), c));
    }

    /** The open connection of that id, or null. */
    public Connection getOpenConnection(UUID id) {
        return open.get(id);
    }

    /** The open connections. */
    public List<Connection> getOpenConnections() {
        return new ArrayList<>(open.values());
    }

    /** Whether a connection of that id (a UUID or its text) is open. */
    public boolean isConnected(Object key) {
        if (key == null) {
            return false;
        }
        Connection c = open.get(key instanceof UUID id ? id : UUID.fromString(key.toString()));
        return c != null && c.isConnected();
    }
}
