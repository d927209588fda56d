package t3.eldanex.gui.query;

/** The kinds of saved queries, and the kinds of folders they are kept in. */
public enum QueryType {
    COLLECTION("Collection query", "find"),
    SCRIPT("Script", "js"),
    SQL("SQL query", "sql"),
    AGGREGATION("Aggregation query", "aggregate"),
    /**
     * Folder kinds have no extension; isFolder depends on that null.
     */
    FOLDER("Folder", null),
    LOCAL_FOLDER("Local folder", null),
    SHARED_FOLDER("Shared folder", null);

    private final String description;
    private final String extension;

    QueryType(String description, String extension) {
        this.description = description;
        this.extension = extension;
    }

    public String getDescription() {
        return description;
    }

    /** The file name ending of saved queries of this kind; {@code null} for folders. */
    public String getExtension() {
        return extension;
    }

    public boolean isFolder() {
        return extension == null;
    }

    /** The kind of a saved query from its saved type name; an unknown name is a collection query. */
    public static QueryType fromAbstractHistoryItemType(String name) {
        // Matches the constant name exactly: "SQL" gives SQL, but "sql", null or an unknown name
        // gives COLLECTION.
        for (QueryType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return COLLECTION;
    }
}
