package app.task.ui;

/**
 * The kinds of job that can be saved as a task.
 */
public enum TaskKind {
    JSON_IMPORT("JSON import"),
    COLLECTION_IMPORT("Collection import"),
    SQL_IMPORT("SQL import");

    private final String displayName;

    TaskKind(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The kind selector lists this display name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
