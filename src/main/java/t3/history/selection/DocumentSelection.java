package t3.history.selection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Documents of a recorded action, by '_id': none, all, or the given ones. */
public final class DocumentSelection {

    private static final DocumentSelection NONE = new DocumentSelection(Set.of());
    /**
     * Null ids match every id. NONE's empty set matches none.
     */
    private static final DocumentSelection ALL = new DocumentSelection(null);

    /** The ids, or null for all. */
    private final Set<Object> ids;

    private DocumentSelection(Set<Object> ids) {
        this.ids = ids;
    }

    public static DocumentSelection none() {
        return NONE;
    }

    public static DocumentSelection all() {
        return ALL;
    }

    public static DocumentSelection of(Collection<?> ids) {
        // The ids are copied, so later changes to the given collection do not reach the selection.
        // A null collection throws. Ids match by equals.
        return new DocumentSelection(new HashSet<>(ids));
    }

    public boolean contains(Object id) {
        return ids == null || ids.contains(id);
    }
}
