package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of plain saved values (numbers, strings, booleans, lists and maps) read back with the type
 * the caller expects.
 */
public class SettingsBag {

    private final Map<String, Object> values;

    public SettingsBag() {
        this.values = new LinkedHashMap<>();
    }

    /** Works on the given map (a {@link Map}); {@code null} gives an empty bag. */
    @SuppressWarnings("unchecked")
    public SettingsBag(Object map) {
        // The given map is used itself, not copied, so puts also change the caller's map.
        this.values = map == null ? new LinkedHashMap<>() : (Map<String, Object>) map;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked, so a wrong expected type fails only where the value is used.
        return (T) values.get(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The backing map itself. */
    public Map<String, Object> toMap() {
        return values;
    }
}
