package t3.utils.gui;

/** The part of a collection tab that last had the keyboard focus. */
public enum FocusArea {
    /**
     * Two of the names match TabKind's constants, but this is a separate type.
     */
    TOP_LEVEL_TAB, STAGES, RESULTS_TAB
}
