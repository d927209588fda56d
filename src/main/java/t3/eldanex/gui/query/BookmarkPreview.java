/*
 * Displays a bookmark's query text in a wrapping, read-only, vertically scrolling text widget that
 * fills this composite.
 */
package t3.eldanex.gui.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmarks.Bookmark;

/** Shows the text of a saved query, read-only. */
public class BookmarkPreview extends Composite {

    private final StyledText text;

    public BookmarkPreview(Composite parent) {
        this(parent, SWT.NONE);
    }

    public BookmarkPreview(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // GridData assumes the parent lays out its children with a GridLayout.
        setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        text = new StyledText(this, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
    }

    public void show(Bookmark bookmark) {
        // StyledText does not accept null, so a bookmark without text shows as empty.
        text.setText(bookmark.getText() == null ? "" : bookmark.getText());
    }
}
