package t3.utils.gui;

/** Content that can reload what it shows. */
public interface Refreshable {

    /**
     * Takes no arguments; the content decides what it reloads.
     */
    void refresh();
}
