package t3.utils.docsview;

/**
 * How a documents view shows its documents: as a tree of their fields, as a table with a column
 * per top-level field, or as JSON text.
 */
public enum DocsViewStyle {
    /**
     * The text shown for the style, e.g. "Table View" for TABLE.
     */
    TREE("Tree View"),
    TABLE("Table View"),
    JSON("JSON View");

    /** The style a view starts with. */
    public static final DocsViewStyle DEFAULT = TREE;

    private final String label;

    DocsViewStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
