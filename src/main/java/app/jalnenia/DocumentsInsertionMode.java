package app.jalnenia;

/** How the restore dialog decides what happens to conflicting documents. */
public enum DocumentsInsertionMode {
    /** One {@link IdConflictMode} for every conflicting document. */
    APPLY_TO_ALL,
    /** A choice for each document. */
    ONE_BY_ONE
}
