/*
 * Immutable pair of a target kind and its location, turned into and back from a two-entry map
 * keyed "type" and "location". Equality and hashing use both fields, while toString shows only the
 * location.
 */
package app.utils.export;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Where a job writes: a kind of target (e.g. "file") and its location. */
public final class TargetDescriptor {

    private final String type;
    private final String location;

    public TargetDescriptor(String type, String location) {
        this.type = type;
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps "type" before "location" when the map is iterated.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("location", location);
        return map;
    }

    /**
     * A missing key gives a null field; a value that is not a String throws ClassCastException.
     */
    public static TargetDescriptor fromMap(Map map) {
        return new TargetDescriptor((String) map.get("type"), (String) map.get("location"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TargetDescriptor && Objects.equals(type, ((TargetDescriptor) o).type)
                && Objects.equals(location, ((TargetDescriptor) o).location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, location);
    }

    @Override
    public String toString() {
        return location;
    }
}
