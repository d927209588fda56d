package t3.eldanex.gui.status;

/** Whether the results shown still match what produced them. */
public enum ResultsState {
    /**
     * Each state carries the sentence getText gives for display.
     */
    RESULTS_UP_TO_DATE("The results match the mapping."), RESULTS_OUT_OF_DATE("The mapping changed since the last run.");

    private final String text;

    ResultsState(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
