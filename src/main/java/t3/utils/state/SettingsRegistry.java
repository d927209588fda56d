package t3.utils.state;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The session: the saved states of the open components, by id, and the top-level states (one per
 * window's tab layout) that refer to them. Kept in one file that is read at start and written
 * shortly after each change and on exit.
 */
public final class SettingsRegistry {

    private static final SettingsRegistry INSTANCE = new SettingsRegistry();
    /**
     * Changes made within this delay are written together.
     */
    private static final int SAVE_DELAY_MS = 500;

    private final Map<String, SettingsMap> states = new LinkedHashMap<>();
    private final Map<String, SettingsMap> roots = new LinkedHashMap<>();
    /**
     * Weak keys: a top-level component that is gone loses its id here, though its state stays in
     * roots.
     */
    private final Map<ReadyAware, String> rootIds = new WeakHashMap<>();
    private final List<Consumer<ReadyAware>> changeListeners = new ArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private Path file;
    private boolean frozen;
    private boolean saveScheduled;

    private SettingsRegistry() {
    }

    public static SettingsRegistry getInstance() {
        return INSTANCE;
    }

    /** The state kept under the id, {@code null} when there is none. */
    public synchronized SettingsMap findSettings(String id) {
        // A null id gives null instead of a lookup under a null key.
        return id == null ? null : states.get(id);
    }

    /** Keeps the state under the id (a new one when {@code null}) and returns the id. */
    public synchronized String store(String id, SettingsMap state) {
        // The id given wins, then the id the state already has, then a new random one; storing
        // again under the same id replaces the entry.
        String key = id != null ? id : state.getId() != null ? state.getId() : UUID.randomUUID().toString();
        // The state learns its id so serialize can write it.
        state.setId(key);
        states.put(key, state);
        return key;
    }

    public String store(SettingsMap state) {
        return store(null, state);
    }

    // ---------------------------------------------------------------------------------------
    // top-level states

    /** Names the top-level state of the component (the main window's tabs use a fixed id). */
    public synchronized void bindRoot(ReadyAware root, String id) {
        rootIds.put(root, id);
    }

    /** Saves the component's state as a top-level state; a {@code null} state removes it. */
    public void persistRoot(ReadyAware root) {
        // While frozen (closing), the session is left as last written.
        if (frozen) {
            return;
        }
        // Read outside the lock, so the component's own code runs without holding the registry.
        SettingsMap state = root.getState();
        synchronized (this) {
            if (state == null) {
                String id = rootIds.remove(root);
                if (id != null) {
                    roots.remove(id);
                }
            } else {
                // The first save gives the component a random id and later saves replace that
                // entry, unless bindRoot set a fixed id beforehand.
                roots.put(rootIds.computeIfAbsent(root, r -> UUID.randomUUID().toString()), state);
            }
        }
        scheduleSave();
    }

    /** Drops the component's top-level state (its window was closed). */
    public void removeRoot(ReadyAware root) {
        if (frozen) {
            return;
        }
        synchronized (this) {
            String id = rootIds.remove(root);
            if (id != null) {
                roots.remove(id);
            }
        }
        scheduleSave();
    }

    public synchronized SettingsMap getRoot(String id) {
        return roots.get(id);
    }

    /** The ids of the top-level states, in the order they were saved. */
    public synchronized List<String> getRootIds() {
        // A copy, so callers can iterate while roots change.
        return new ArrayList<>(roots.keySet());
    }

    // ---------------------------------------------------------------------------------------
    // changes

    public synchronized void addChangeListener(Consumer<ReadyAware> listener) {
        changeListeners.add(listener);
    }

    /** Tells the listeners that the component's state changed. */
    public void fireChanged(ReadyAware component) {
        List<Consumer<ReadyAware>> listeners;
        synchronized (this) {
            // Copied under the lock and called outside it: a listener may add listeners without
            // ConcurrentModificationException, and no lock is held while listeners run.
            listeners = new ArrayList<>(changeListeners);
        }
        listeners.forEach(listener -> listener.accept(component));
    }

    // ---------------------------------------------------------------------------------------
    // the session file

    /** Reads the session from the file (nothing when it does not exist) and saves there later. */
    public synchronized void load(Path sessionFile) {
        file = sessionFile;
        // Loading ends any frozen state.
        frozen = false;
        states.clear();
        roots.clear();
        // A missing file starts an empty session; the path is still kept for saving.
        if (!Files.isRegularFile(sessionFile)) {
            return;
        }
        try {
            Map<?, ?> saved = mapper.readValue(sessionFile.toFile(), Map.class);
            readInto(saved.get("states"), states);
            readInto(saved.get("roots"), roots);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "The saved session {} could not be read; starting without it", sessionFile);
            // A file read only in part is dropped whole, so no half session stays.
            states.clear();
            roots.clear();
        }
    }

    private static void readInto(Object saved, Map<String, SettingsMap> target) {
        if (saved instanceof Map) {
            ((Map<?, ?>) saved).forEach((key, value) -> {
                SettingsMap state = SettingsMap.asSettings(value);
                if (state != null) {
                    // JSON object keys are strings, so the cast holds for maps Jackson read.
                    state.setId((String) key);
                    target.put((String) key, state);
                }
            });
        }
    }

    /** Writes the session now; states no top-level state refers to are dropped. */
    public synchronized void save() {
        // Cleared first, so a change after this point schedules a new save.
        saveScheduled = false;
        if (file == null) {
            return;
        }
        Set<String> used = new HashSet<>();
        // Only states reachable through an "id" entry in a root, at any depth, are kept; the rest
        // leave memory too, not just the file.
        roots.values().forEach(root -> collectIds(root, used));
        states.keySet().retainAll(used);

        Map<String, Object> session = new LinkedHashMap<>();
        Map<String, Object> savedRoots = new LinkedHashMap<>();
        roots.forEach((id, state) -> savedRoots.put(id, state.toSaved()));
        Map<String, Object> savedStates = new LinkedHashMap<>();
        states.forEach((id, state) -> savedStates.put(id, state.toSaved()));
        session.put("roots", savedRoots);
        session.put("states", savedStates);
        try {
            // Creates missing parent folders of the absolute path.
            Files.createDirectories(file.toAbsolutePath().getParent());
            // Written to a sibling temp file and then moved over the target, so a failed write
            // leaves the old session file in place.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            mapper.writeValue(temp.toFile(), session);
            Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(e, "The session could not be saved to {}", file);
        }
    }

    private static void collectIds(Object value, Set<String> ids) {
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> {
                // Any "id" string counts, at any depth; its value is not searched further.
                if ("id".equals(key) && child instanceof String) {
                    ids.add((String) child);
                } else {
                    collectIds(child, ids);
                }
            });
        } else if (value instanceof List) {
            ((List<?>) value).forEach(child -> collectIds(child, ids));
        }
    }

    /** Saves once shortly, so that a burst of changes (a resize) writes the file once. */
    private void scheduleSave() {
        // Display.getCurrent is null off the UI thread; the save then runs at once on the calling
        // thread.
        Display display = Display.getCurrent();
        synchronized (this) {
            if (file == null || saveScheduled) {
                return;
            }
            // Only timer saves are marked as scheduled; a direct save needs no mark.
            saveScheduled = display != null;
        }
        if (display == null) {
            save();
        } else {
            display.timerExec(SAVE_DELAY_MS, () -> {
                // Skipped when frozen in the meantime; saveScheduled then stays set until save()
                // runs again.
                if (!frozen) {
                    save();
                }
            });
        }
    }

    /** Writes the session and keeps it as it is from now on (the program is closing). */
    public void saveAndFreeze() {
        // Written before freezing, so this last save is not blocked.
        save();
        // From here persistRoot and removeRoot return at once and waiting timer saves are skipped.
        frozen = true;
    }

    /** Saves changes again (closing was called off). */
    public void resume() {
        // Changes are kept in memory and written on the next save.
        frozen = false;
    }
}
