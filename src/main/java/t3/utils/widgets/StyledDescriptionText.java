package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** A text that shows a styled string, such as the description in a wizard page's header. */
public class StyledDescriptionText extends StyledText {

    public StyledDescriptionText(Composite parent, int style) {
        super(parent, style);
    }

    public void makeReadOnly() {
        setEditable(false);
        // Removing the caret hides the text cursor in the read-only text.
        setCaret(null);
    }

    public void enableWrap() {
        setWordWrap(true);
    }

    public void setStyledText(StyledString text) {
        setText(text.getString());
        // The ranges index into the text, so the text is set first.
        setStyleRanges(text.getStyleRanges());
    }
}
