package t3.utils.tree;

import org.bson.Document;

import t3.utils.json.DocumentConverter;
import utils.document.DocumentRoot;

/**
 * Builds the document tree that tree nodes show from a driver document.
 */
public final class Content {
    /**
     * Only static helpers; no instances are made.
     */
    private Content() {}

    public static DocumentRoot fromDocument(Document document) {
        return DocumentConverter.fromDocument(document);
    }
}
