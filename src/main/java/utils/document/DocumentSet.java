package utils.document;

import java.util.List;

/**
 * Documents a query produced, with their total count (-1 when unknown); the list may hold only the
 * first of them.
 */
public class DocumentSet {
    private final List<DocumentRoot> documents;
    /**
     * May exceed the size of documents when only the first ones were kept.
     */
    private final long count;

    public DocumentSet(List<DocumentRoot> documents, long count) {
        this.documents = documents;
        this.count = count;
    }

    public List<DocumentRoot> getDocuments() {
        return documents;
    }

    public long getCount() {
        return count;
    }
}
