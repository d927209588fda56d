package t3.utils.export.options;

/** What a SQL import does with a value that cannot be stored as its field's type. */
public enum ErrorHandling {
    SKIP_ROW("Skip the row"),
    SKIP_FIELD("Leave the field out"),
    ABORT("Stop the import");

    private final String description;

    ErrorHandling(String description) {
        this.description = description;
    }

    /**
     * Returns the text given to the constant, never null.
     */
    public String getUserFriendlyDescription() {
        return description;
    }
}
