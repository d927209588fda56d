package app.jalnenia;

/** What a restore does with a document that conflicts with the live collection. */
public enum IdConflictMode {
    /**
     * The dialog's combo lists these in declaration order and maps its index back through
     * values().
     */
    SKIP_CONFLICTED_DOCUMENTS("Skip"),
    OVERWRITE_EXISTING_DOCUMENTS("Overwrite"),
    ALWAYS_INSERT_AS_NEW_DOCUMENTS("Insert as new");

    private final String label;

    IdConflictMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
