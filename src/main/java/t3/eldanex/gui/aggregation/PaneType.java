package t3.eldanex.gui.aggregation;

/** The two result panes of a stage. */
enum PaneType {
    /**
     * Tells a ResultsListener which of the stage's two panes a call is meant for.
     */
    Input,
    Output
}
