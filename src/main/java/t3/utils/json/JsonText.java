package t3.utils.json;

/** A piece of JSON text (a document, or a query written as one). */
public final class JsonText {

    private final String text;

    public JsonText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** Whether it holds no document, or an empty one. */
    public boolean isEmptyDocument() {
        return text.replaceAll("\\s", "").matches("\\{?\\}?");
    }

    @Override
    public String toString() {
        return text;
    }
}
