package t3.tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import app.utils.AppDataDirectory;

/**
 * The saved tasks, kept in the settings folder between runs.
 */
public class TaskRepository {

    static final String FILE_NAME = "tasks.json";

    /**
     * Guarded by the class lock in getInstance.
     */
    private static TaskRepository instance;

    private final Supplier<Path> file;
    private final List<TaskRecord> tasks = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added or removed while they are being notified outside
     * the lock.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private boolean loaded;
    private boolean unreadable;

    /**
     * The path is asked for again on every load and write.
     */
    TaskRepository(Supplier<Path> file) {
        this.file = file;
    }

    public static synchronized TaskRepository getInstance() {
        if (instance == null) {
            instance = new TaskRepository(() -> AppDataDirectory.resolve(FILE_NAME));
        }
        return instance;
    }

    /** The saved tasks, in the order they were first saved. */
    public synchronized List<TaskRecord> getAll() {
        ensureLoaded();
        // A copy of the list, though the records in it are shared.
        return new ArrayList<>(tasks);
    }

    /** The task of that id, or else (no id given) the first of that name; {@code null} if none. */
    public synchronized TaskRecord find(UUID id, String name) {
        ensureLoaded();
        for (TaskRecord task : tasks) {
            // With an id the name is ignored. Names are compared only when id is null.
            if (id != null ? id.equals(task.getId()) : name != null && name.equals(task.getName())) {
                return task;
            }
        }
        return null;
    }

    /** Saves a new task, or replaces the saved task of the same id, and writes the file. */
    public void save(TaskRecord task) {
        synchronized (this) {
            ensureLoaded();
            // find takes the same lock this block already holds; the lock is re-entrant.
            TaskRecord saved = find(task.getId(), null);
            if (saved != null) {
                // Replaced in place, so the task keeps its position in the file.
                tasks.set(tasks.indexOf(saved), task);
            } else {
                tasks.add(task);
            }
            write();
        }
        // Listeners run outside the lock, so a slow listener does not hold up other threads.
        listeners.forEach(Runnable::run);
    }

    public void delete(UUID id) {
        synchronized (this) {
            ensureLoaded();
            // An unknown id changes nothing, but the file is still rewritten and listeners still
            // run.
            tasks.removeIf(task -> task.getId().equals(id));
            write();
        }
        listeners.forEach(Runnable::run);
    }

    /** Hears of every saved or deleted task (on the thread that saved it). */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried. Tasks read before the failure stay
        // in the list.
        loaded = true;
        Path path = file.get();
        // No file yet means no tasks.
        if (!Files.isRegularFile(path)) {
            return;
        }
        try {
            Map<?, ?> root = mapper.readValue(path.toFile(), Map.class);
            // A missing tasks key or a wrong type ends here as a RuntimeException caught below.
            for (Object saved : (List<?>) root.get("tasks")) {
                tasks.add(TaskRecord.fromSaved((Map<?, ?>) saved));
            }
        } catch (IOException | RuntimeException e) {
            // The file is copied aside before the next write replaces it.
            unreadable = true;
            Logger.error(e, "The saved tasks in {} could not be read", path);
        }
    }

    private void write() {
        Path path = file.get();
        List<Object> saved = new ArrayList<>();
        tasks.forEach(task -> saved.add(task.toSaved()));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("tasks", saved);
        try {
            // Creates the settings folder on the first write.
            Files.createDirectories(path.toAbsolutePath().getParent());
            if (unreadable) {
                // the tasks that could not be read are kept in a copy, as the write replaces the file
                Files.copy(path, path.resolveSibling(path.getFileName() + ".unreadable"), StandardCopyOption.REPLACE_EXISTING);
                unreadable = false;
            }
            // Written to a sibling temp file and then moved over, so a failed write leaves the old
            // file whole.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            mapper.writeValue(temp.toFile(), root);
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // The failure is only logged. The list in memory still holds the change, and listeners
            // still run.
            Logger.error(e, "The tasks could not be saved to {}", path);
        }
    }
}
