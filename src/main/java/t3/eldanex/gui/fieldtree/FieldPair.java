package t3.eldanex.gui.fieldtree;

import utils.document.DocumentRoot;

/**
 * Holds a pair of documents.
 */
public class FieldPair {
    /** The first document. */
    private DocumentRoot first;
    /** The second document. */
    private DocumentRoot second;
    /**
     * Constructs the pair.
     * @param first The first document.
     * @param second The second document.
     */
    public FieldPair(DocumentRoot first, DocumentRoot second) {
        // Either document may be null, since the constructor does not check.
        this.first = first;
        this.second = second;
    }
    /**
     * Gets the first document.
     * @return The first document.
     */
    public DocumentRoot getFirst() {
        // Returns the stored reference, not a copy.
        return first;
    }
    /**
     * Gets the second document.
     * @return The second document.
     */
    public DocumentRoot getSecond() {
        return second;
    }
}
