package t3.utils.editor.text;

/** Makes a text fit an editor that takes at most a given number of characters. */
public class StringEscaper {

    private final int maxLength;

    public StringEscaper(int maxLength) {
        this.maxLength = maxLength;
    }

    /** The text, cut to the editor's length. */
    public String escape(String text) {
        // E.g. with 5, "abcdefg" becomes "abcde"; a negative maximum makes substring throw.
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }
}
