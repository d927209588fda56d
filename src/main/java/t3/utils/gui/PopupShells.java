package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Small popup windows that show a text under a control and close when they lose focus. */
public final class PopupShells {

    private PopupShells() {
    }

    /**
     * A popup of the given size holding the wrapped text, placed under the anchor; it is not yet
     * visible.
     */
    public static Shell createPopup(Shell parent, String text, int width, int height, Control anchor) {
        Shell popup = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        popup.setLayout(layout);
        Label label = new Label(popup, SWT.WRAP);
        label.setText(text);
        // The height the text needs when wrapped at the given width.
        Point size = popup.computeSize(width, SWT.DEFAULT);
        // The height is held between 40 and the given height. Text needing 25 gets 40. Text
        // needing 300 with a height of 200 gets 200.
        popup.setSize(width, Math.min(Math.max(size.y, 40), Math.max(height, 40)));
        // Display coordinates of the anchor's bottom-left corner.
        Point at = anchor.toDisplay(0, anchor.getSize().y);
        popup.setLocation(at);
        // The popup disposes itself when it loses activation, so the caller need not close it.
        popup.addListener(SWT.Deactivate, e -> popup.dispose());
        return popup;
    }
}
