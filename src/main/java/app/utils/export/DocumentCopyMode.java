package app.utils.export;

/** What happens when a copied document has the _id of a document already in the target. */
public enum DocumentCopyMode {
    OVERWRITE_EXISTING("Overwrite the document with the same _id"),
    ALWAYS_INSERT_WITH_NEW_ID("Insert every document with a new _id"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with a new _id when the _id is taken"),
    SKIP("Skip the document when the _id is taken"),
    ABORT("Stop when the _id is taken");

    /**
     * Each description says what happens to a document whose _id clashes; only
     * ALWAYS_INSERT_WITH_NEW_ID changes every document's _id.
     */
    private final String longDescription;

    DocumentCopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }
}
