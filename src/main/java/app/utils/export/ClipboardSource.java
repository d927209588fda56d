package app.utils.export;

import java.io.Reader;
import java.io.StringReader;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/** JSON text taken from the clipboard, kept as it was when it was pasted. */
public class ClipboardSource implements InputSource {

    private final String text;

    public ClipboardSource(String text) {
        // Null becomes empty, so getText, getLength, openReader and toString never see null.
        this.text = text == null ? "" : text;
    }

    /** The clipboard's text now (empty when it holds none). */
    public static ClipboardSource read(Display display) {
        // The clipboard is disposed even when reading fails. A clipboard without text gives null,
        // which becomes empty.
        Clipboard clipboard = new Clipboard(display);
        try {
            return new ClipboardSource((String) clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public Reader openReader() {
        return new StringReader(text);
    }

    @Override
    public long getLength() {
        // Counts chars, not bytes.
        return text.length();
    }

    @Override
    public String toString() {
        return "Clipboard (" + text.length() + " characters)";
    }
}
