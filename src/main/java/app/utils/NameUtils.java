package app.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Names made unique among the names already taken: "name", "name (1)", "name (2)", ... */
public final class NameUtils {

    private NameUtils() {
    }

    /** The name, or when it is taken the first free "name (n)". */
    public static String makeUnique(String name, List<String> taken) {
        String unique = name;
        // Numbering starts at 1 and the first free number is used: with "a" and "a (1)" taken, "a"
        // gives "a (2)".
        for (int i = 1; taken.contains(unique); i++) {
            unique = name + " (" + i + ")";
        }
        return unique;
    }

    /**
     * Makes the ids of the objects unique among the objects of the same name (the registry says
     * what an object's name and id are), giving each clashing object a new id.
     */
    public static void makeUnique(Collection<?> objects, ReferenceRegistry registry) {
        Map<String, Set<String>> takenByName = new HashMap<>();
        for (Object object : objects) {
            // Ids only have to differ among objects of the same name. The first object with a
            // given id keeps it.
            Set<String> taken = takenByName.computeIfAbsent(registry.nameOf(object), n -> new HashSet<>());
            String id = registry.idOf(object);
            // The set is copied because the helper takes a list.
            String unique = makeUnique(id, List.copyOf(taken));
            if (!unique.equals(id)) {
                registry.bindId(object, unique);
            }
            // The kept or new id is marked taken, so later objects avoid it.
            taken.add(unique);
        }
    }
}
