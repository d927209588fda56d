package t3.utils.docsview;

/** The documents an edit of the documents view changes. */
public enum OperationScope {
    /** The document the edited field belongs to. */
    CURRENT_DOCUMENT,
    /** The documents matching the view's query. */
    RESULT_SET,
    /** All documents of the collection. */
    ALL_DOCUMENTS
}
