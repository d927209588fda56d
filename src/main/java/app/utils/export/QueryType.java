package app.utils.export;

/** Which documents of a documents view an export takes. */
public enum QueryType {
    /** All the documents the view shows. */
    ALL,
    /** The selected documents. */
    SELECTION
}
