package t3.utils.pipeline.masking.context;

import java.util.List;

import org.bson.Document;

/**
 * Where a preview run leaves its result: the sample documents as read and as masked, or why the
 * reading failed.
 */
public class MaskingContext {

    /**
     * Volatile because the preview run writes these and the user interface's thread reads them.
     * The lists start empty so readers never see null before a run.
     */
    private volatile List<Document> originals = List.of();
    private volatile List<Document> documents = List.of();
    private volatile Exception error;

    /**
     * A successful run also clears an earlier error.
     */
    public void setResult(List<Document> originals, List<Document> documents) {
        this.originals = originals;
        this.documents = documents;
        this.error = null;
    }

    /**
     * Only the error changes. Lists from an earlier run stay readable.
     */
    public void setError(Exception error) {
        this.error = error;
    }

    /** The documents as read from the source. */
    public List<Document> getOriginals() {
        return originals;
    }

    /** The documents as they would be imported, masked. */
    public List<Document> getDocuments() {
        return documents;
    }

    /** Why the preview failed; null when it did not. */
    public Exception getError() {
        return error;
    }
}
