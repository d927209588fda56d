package t3.utils.docsview.dialogs;

/** Where the remove-field dialog removes the field; the index is the scope's place in the dialog's list. */
public enum RemoveScope {
    /**
     * The indexes 0 to 2 must follow the order of the dialog's list. DocumentEdits.removeField
     * treats every scope but the two whole-set ones as the query's documents.
     */
    REMOVE_FROM_CURR_DOC(0, "Remove from the current document only"),
    REMOVE_FROM_DOCS_MATCHING_QUERY(1, "Remove from all documents matching the current query"),
    REMOVE_FROM_ALL_DOCS(2, "Remove from all documents in the collection");

    private final int index;
    private final String description;

    RemoveScope(int index, String description) {
        this.index = index;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }
}
