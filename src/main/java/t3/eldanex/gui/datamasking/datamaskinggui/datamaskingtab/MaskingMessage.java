/*
 * An immutable message of a masking run, paired with the _id of the document it is about; toString
 * puts the id first, so the text "bad date" for id 42 reads "_id 42: bad date".
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A message of a masking run about one document, named by its _id.
 */
public final class MaskingMessage {

    private final String text;
    private final String documentId;

    private MaskingMessage(String text, String documentId) {
        this.text = text;
        this.documentId = documentId;
    }

    public static MaskingMessage of(String text, String documentId) {
        return new MaskingMessage(text, documentId);
    }

    public String getText() {
        return text;
    }

    public String getDocumentId() {
        return documentId;
    }

    @Override
    public String toString() {
        return "_id " + documentId + ": " + text;
    }
}
