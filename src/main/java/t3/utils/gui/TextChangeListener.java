package t3.utils.gui;

/** Told when the text of a field changed. */
@FunctionalInterface
public interface TextChangeListener {
    /**
     * Carries no details; the listener reads the field's text itself.
     */
    void textChanged();
}
