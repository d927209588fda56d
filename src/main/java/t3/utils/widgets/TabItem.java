/*
 * Shows a StyledString's text and style ranges in a StyledText that the user cannot edit, drawn in
 * its parent's background colour.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** Read-only text that shows a {@link StyledString} with its styles. */
public class TabItem extends StyledText {

    public TabItem(Composite parent, int style) {
        super(parent, style | SWT.READ_ONLY);
        setEditable(false);
        setBackground(parent.getBackground());
    }

    public void setStyledText(StyledString text) {
        setText(text.getString());
        // The text must be set first because the style ranges have to fall within the current
        // text.
        setStyleRanges(text.getStyleRanges());
    }
}
