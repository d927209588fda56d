package t3.utils.export.options;

/** What a SQL import makes of a NULL value. */
public enum NullHandling {
    SKIP_FIELD("Leave the field out"),
    STORE_NULL("Store null");

    private final String description;

    NullHandling(String description) {
        this.description = description;
    }

    /**
     * Returns the text given to the constant, never null.
     */
    public String getUserFriendlyDescription() {
        return description;
    }
}
