package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values a component is built with (its parent, callbacks, owner ...), handed to the
 * factory of a saved state when the component is rebuilt from it.
 */
public class ParamBundle {

    private final Map<String, Object> params = new LinkedHashMap<>();

    /** Takes names and values in turn: {@code new ParamBundle("parent", p, "style", 0)}. */
    public ParamBundle(Object... namesAndValues) {
        // An odd count would leave a name without a value.
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("names and values must come in pairs");
        }
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Names must be Strings or a ClassCastException is thrown; a repeated name keeps its
            // first position but its last value.
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Object get(String name) {
        // Null both for a missing name and for one bound to null; contains tells them apart.
        return params.get(name);
    }

    public Object getParam(String name) {
        return get(name);
    }

    public boolean contains(String name) {
        return params.containsKey(name);
    }

    @Override
    public String toString() {
        return "ParamBundle" + params.keySet();
    }
}
