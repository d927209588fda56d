package t3.utils.gui;

/** Which part of a collection tab was used last: its results or the tab bar of the window. */
public enum TabKind {
    /** The results of the tab's query. */
    RESULTS_TAB,
    /** The window's tabs (another tab was opened from this one). */
    TOP_LEVEL_TAB
}
