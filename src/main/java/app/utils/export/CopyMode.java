package app.utils.export;

/** What a collection copy does when the target collection exists already. */
public enum CopyMode {
    /**
     * SKIP writes nothing. CREATE_NEW_TARGET fails when the target exists already (see
     * CopyOperation.copy).
     */
    APPEND("Append the documents to the target collection"),
    REPLACE_TARGET("Replace the target collection (drop it first)"),
    CREATE_NEW_TARGET("Copy into a new collection"),
    SKIP("Skip this collection");

    private final String longDescription;

    CopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }
}
