package utils.document;

/**
 * The outcome of a query: its documents, or the error that stopped it.
 */
public class QueryResult {
    private final DocumentSet documents;
    private final String error;

    public QueryResult(DocumentSet documents, String error) {
        this.documents = documents;
        this.error = error;
    }

    public DocumentSet getDocuments() {
        return documents;
    }

    public boolean isFailure() {
        // Failure depends only on error being non-null. Documents may still be set, or be null.
        return error != null;
    }

    public String getError() {
        return error;
    }
}
