package t3.utils.gui;

/** Told when the filter text of a field changed. */
@FunctionalInterface
public interface FilterListener {
    /**
     * Takes no arguments; listeners read the current filter text themselves.
     */
    void filterChanged();
}
