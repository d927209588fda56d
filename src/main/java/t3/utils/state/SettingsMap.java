package t3.utils.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.AppFeature;

/**
 * The saved state of one component (a tab's content, a panel in it, a window's tab layout): plain
 * values under names, the type that identifies the kind of state, its format version and the
 * factory that rebuilds the component from it.
 * <p>
 * Subclasses name the version and the factory differently; each name below falls back to the
 * next, so overriding any one of them is enough.
 */
@SuppressWarnings("serial")
public class SettingsMap extends HashMap<String, Object> {

    /** Key under which the saved form keeps the state's class, to rebuild the right subclass. */
    static final String CLASS_KEY = "@class";

    /**
     * Transient and outside the map's entries, so it is not among the saved values; readInto sets
     * it again when loading.
     */
    private transient String id;

    public SettingsMap() {
    }

    public SettingsMap(Map<? extends String, ? extends Object> content) {
        super(content);
    }

    /** Same as {@link #put}, for callers that set values one by one. */
    public void set(String key, Object value) {
        put(key, value);
    }

    /** The kind of state; subclasses return their fixed type name. */
    public String getType() {
        Object type = get("type");
        // A String under "type" wins; otherwise the simple class name, e.g. "SettingsMap" for a
        // plain state.
        return type instanceof String ? (String) type : getClass().getSimpleName();
    }

    // ---------------------------------------------------------------------------------------
    // format version, under the names the subclasses use

    public int getVersion() {
        // Each falls back to the next; with no override the version is 1.
        return getSubtypeId();
    }

    public int getSubtypeId() {
        return getTabIndex();
    }

    public int getTabIndex() {
        return getOrder();
    }

    public int getOrder() {
        return tabCount();
    }

    public int tabCount() {
        return getPriority();
    }

    public int getPriority() {
        return 1;
    }

    /** The licence feature the rebuilt component needs, {@code null} when it needs none. */
    public AppFeature getAppFeature() {
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // factory, under the names the subclasses use; null when the state rebuilds nothing

    public ReadyAware create(ParamBundle params) {
        // The chain ends in createTabView, which gives null unless a subclass overrides one of
        // these; findContent then logs a warning.
        return createWidget(params);
    }

    public ReadyAware createWidget(ParamBundle params) {
        return createBuilder(params);
    }

    public ReadyAware createBuilder(ParamBundle params) {
        return createContent(params);
    }

    public ReadyAware createContent(ParamBundle params) {
        return createReadyAware(params);
    }

    public ReadyAware createReadyAware(ParamBundle params) {
        return createReady(params);
    }

    public ReadyAware createReady(ParamBundle params) {
        return instantiate(params);
    }

    public ReadyAware instantiate(ParamBundle params) {
        return createTabView(params);
    }

    public ReadyAware createTabView(ParamBundle params) {
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // identity in the registry

    /** The id under which the registry keeps this state, {@code null} before it is stored. */
    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public Registration getRegistration() {
        // Made fresh on each call; the id is null before the state is stored.
        return new Registration(id, getType());
    }

    /** Where a state is registered: its id and type. */
    public static final class Registration {
        private final String id;
        private final String type;

        Registration(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }

    // ---------------------------------------------------------------------------------------
    // saved form

    /**
     * This state as plain maps and lists, with the class and type written in, so that
     * {@link #fromSaved(Object)} rebuilds it (nested states included).
     */
    public Map<String, Object> toSaved() {
        Map<String, Object> result = new LinkedHashMap<>();
        // Nested states, maps, lists and enums are turned into plain values first.
        forEach((key, value) -> result.put(key, plain(value)));
        // Written after the values, so an entry already under "@class" or "type" is overwritten.
        result.put(CLASS_KEY, getClass().getName());
        // Kept in the saved form, so a state rebuilt as a plain SettingsMap still reports its
        // type.
        result.put("type", getType());
        return result;
    }

    private static Object plain(Object value) {
        if (value instanceof SettingsMap) {
            return ((SettingsMap) value).toSaved();
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> copy.put(String.valueOf(k), plain(v)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) value).forEach(v -> copy.add(plain(v)));
            return copy;
        }
        if (value instanceof Enum) {
            // Saved by name only; fromSaved returns that string, not the enum.
            return ((Enum<?>) value).name();
        }
        return value;
    }

    /**
     * Rebuilds a state from its saved form: a map that names its class becomes an instance of that
     * class (through its map constructor); nested saved states are rebuilt too. Other values are
     * returned as they are.
     */
    @SuppressWarnings("unchecked")
    public static Object fromSaved(Object saved) {
        if (saved instanceof SettingsMap) {
            // Already rebuilt; returned as it is.
            return saved;
        }
        if (saved instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) saved).forEach(v -> copy.add(fromSaved(v)));
            return copy;
        }
        if (!(saved instanceof Map)) {
            return saved;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        ((Map<String, Object>) saved).forEach((k, v) -> map.put(k, fromSaved(v)));
        // Removed so the class name does not become a value of the rebuilt state.
        Object className = map.remove(CLASS_KEY);
        if (className == null) {
            // A map without the key stays a plain LinkedHashMap.
            return map;
        }
        try {
            Class<?> type = Class.forName((String) className);
            // Needs a public constructor taking one Map; SettingsMap's own, taking Map<? extends
            // String, ...>, erases to that.
            return type.getConstructor(Map.class).newInstance(map);
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            Logger.warn("Saved state of {} is kept as plain settings: {}", className, e);
            // The values survive but the subclass's version and factory are lost; getType still
            // reads the saved "type" entry.
            return new SettingsMap(map);
        }
    }

    /** {@link #fromSaved(Object)} for a value that must be a state; {@code null} otherwise. */
    public static SettingsMap asSettings(Object saved) {
        Object result = fromSaved(saved);
        if (result instanceof SettingsMap) {
            return (SettingsMap) result;
        }
        // A plain map is wrapped; strings, numbers, lists and null give null.
        return result instanceof Map ? new SettingsMap(castMap(result)) : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }
}
