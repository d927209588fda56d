package t3.eldanex.gui.schemamapping;

/** How a joined dataset's rows are stored in the parent document. */
enum ItemHelper {
    /**
     * Editors store ARRAY as the dataset's array flag; any other mode stores an embedded document.
     */
    NESTED_OBJECT("Embedded document (first matching row)"), ARRAY("Array of documents (all matching rows)");

    final String description;

    ItemHelper(String description) {
        this.description = description;
    }
}
