package t3.utils.connman;

import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import app.utils.AppDataDirectory;
import app.utils.LocalSettingsFiles;
import app.utils.NamedThread;

/**
 * This singleton class is used to store metadata associated with
 * resources, local to the client machine.
 * <p>
 * Examples of such metadata may include last seen timestamps.
 * <p>
 * This metadata is kept in a local file. Entries not seen for more than
 * 90 days are dropped when the file is saved.
 */
public enum ResourceInfoStore {
    /**
     * Being an enum constant, the store is created once, and that starts its single background
     * saver thread.
     */
    INSTANCE;

    ResourceInfoStore() {
        // The saver thread waits on the map's monitor until a save is pending, so several quick
        // changes made while a save runs may end up in a single save.
        final NamedThread thread = new NamedThread(() -> {
            while (true) {
                try {
                    synchronized (resourcesInfo) {
                        while (!savePending) {
                            resourcesInfo.wait();
                        }
                        savePending = false;
                    }
                    saveResourcesInfo();
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the next wait throw again at once, so the
                    // loop never ends.
                    Thread.currentThread().interrupt();
                }
            }
        }, "ConnectionLocalInfo::saveResourcesInfo");
        thread.start();
    }

    private static final int FILE_VERSION = 1;

    private static final String VERSION_KEY = "VERSION";

    private static final String INFO_KEY = "INFO";

    private static final String FILE_NAME = "resources-info.local";

    private static final String LAST_SEEN_KEY = "last_seen";

    // map of resourceId => attribute => value
    private final Map resourcesInfo = Collections.synchronizedMap(new HashMap<>());

    // set when a save is requested, guarded by resourcesInfo
    private boolean savePending;

    // flag to determine if we already loaded history details from disk
    private final AtomicBoolean resourcesInfoLoaded = new AtomicBoolean(false);

    private Map getResourceProperties(String resourceId) {
        // Each resource's attributes live in their own synchronized map, which is created on first
        // access.
        return (Map) resourcesInfo.computeIfAbsent(resourceId, id -> Collections.synchronizedMap(new HashMap<>()));
    }

    /**
     * Set the value of a named local-only property associated with resourceId.
     *
     * @param resourceId the resource id
     * @param key        the name of the property
     * @param value      the property value
     */
    public void setProperty(String resourceId, String key, String value) {
        loadSharedResourcesSettings();

        // Every read or write also stamps last_seen, so a simple lookup keeps an entry from
        // expiring.
        updateLastSeen(resourceId);

        final Object previous = getResourceProperties(resourceId).put(key, value);
        // A save is triggered only when the stored value really changes.
        if (!Objects.equals(previous, value)) {
            triggerSaveResourcesInfo();
        }
    }

    /**
     * Removes the value of a named local-only property associated with
     * the specified resourceId.
     *
     * @param resourceId the resource id
     * @param key        the name of the property
     */
    public void removeProperty(String resourceId, String key) {
        loadSharedResourcesSettings();

        updateLastSeen(resourceId);

        final Object removed = getResourceProperties(resourceId).remove(key);
        if (removed != null) {
            triggerSaveResourcesInfo();
        }
    }

    /**
     * Returns the value of a named local-only property associated with
     * the specified resourceId.
     *
     * @param resourceId the resource id
     * @param key        the name of the property
     * @return the property value, or null if it doesn't exist
     */
    public String getProperty(String resourceId, String key) {
        loadSharedResourcesSettings();

        updateLastSeen(resourceId);

        return (String) getResourceProperties(resourceId).get(key);
    }

    private void updateLastSeen(String resourceId) {
        getResourceProperties(resourceId)
                .put(LAST_SEEN_KEY, Instant.now().toString());
    }

    /**
     * Loads from disk at most once, and must run before any access so that loaded entries are
     * merged in.
     */
    private synchronized void loadSharedResourcesSettings() {
        if (resourcesInfoLoaded.get()) {
            return;
        }

        final Map loaded = LocalSettingsFiles.getInstance()
                .load(getResourcesInfoFile());

        if (loaded != null && loaded.containsKey(INFO_KEY)) {
            final Object info = loaded.get(INFO_KEY);
            if (info instanceof Map) {
                ((Map) info).forEach((key, value) ->
                        this.resourcesInfo.put((String) key, Collections.synchronizedMap((Map) value)));
            }
        }
        // The store is marked as loaded even when the file is missing or has no INFO map, so
        // loading is never retried.
        resourcesInfoLoaded.set(true);
    }

    private void triggerSaveResourcesInfo() {
        synchronized (resourcesInfo) {
            savePending = true;
            resourcesInfo.notify();
        }
    }

    private void saveResourcesInfo() {
        final Map settings = new HashMap<>();
        settings.put(VERSION_KEY, FILE_VERSION);
        settings.put(INFO_KEY, removeNotSeenResourceInfo());
        LocalSettingsFiles.getInstance()
                .save(getResourcesInfoFile(), settings);
    }

    private Map removeNotSeenResourceInfo(){
        final HashMap result = new HashMap<>();
        // Resources with no last_seen timestamp are always kept.
        resourcesInfo.forEach((BiConsumer<String, Map>) (resourceId, properties) -> {
            if (properties.containsKey(LAST_SEEN_KEY)) {
                final ChronoUnit unit = ChronoUnit.DAYS;
                final long timeDifference = unit.between(Instant.parse((CharSequence) properties.get(LAST_SEEN_KEY)), Instant.now());
                // The difference counts whole days, so an entry last seen 90 days and 23 hours ago
                // is still kept and is dropped from day 91.
                if (timeDifference > 90){
                    return;
                }
            }
            // Each properties map is copied, so the save writes a snapshot rather than the live
            // maps.
            synchronized (properties) {
                result.put(resourceId, new HashMap<>(properties));
            }
        });
        return result;
    }

    private Path getResourcesInfoFile() {
        return AppDataDirectory.resolve(FILE_NAME);
    }
}
