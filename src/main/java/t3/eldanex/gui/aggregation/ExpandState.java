package t3.eldanex.gui.aggregation;

/** How a stage's input and output panes share their room; saved by index. */
enum ExpandState {
    Split,
    InputCollapsed,
    OutputCollapsed;

    /**
     * Saved states hold ordinals, so reordering these constants changes their meaning. An index
     * outside 0 to 2 throws.
     */
    static ExpandState fromIndex(int index) {
        return values()[index];
    }

    static int getIndex(ExpandState state) {
        return state.ordinal();
    }
}
