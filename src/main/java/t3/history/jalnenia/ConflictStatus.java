package t3.history.jalnenia;

/** What the last conflict scan of a recorded action found. */
public enum ConflictStatus {
    /**
     * The label is empty, so an action that was never scanned shows no status text.
     */
    NOT_SCANNED(""),
    NO_CONFLICTS("No conflicts"),
    CONFLICTS_EXIST("Conflicts");

    private final String label;

    ConflictStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
