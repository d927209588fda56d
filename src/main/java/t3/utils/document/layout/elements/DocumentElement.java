package t3.utils.document.layout.elements;

import utils.document.DocumentSet;

/** A part of a text diagram that the generator creates. */
public interface DocumentElement {
    /**
     * CharDocument shows only whether the set is empty.
     */
    void setDocument(DocumentSet documents);
}
