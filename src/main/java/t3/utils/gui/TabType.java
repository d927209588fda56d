package t3.utils.gui;

/** The tabs of the synchronization window. */
public enum TabType {
    /** The documents the synchronization changes. */
    CHANGES_TAB,
    /** What the last run did. */
    RESULTS_TAB
}
