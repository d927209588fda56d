package t3.utils.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A tooltip window with a bold title, an optional icon and a text, shown at a display location
 * next to its owner control. It closes itself when the pointer leaves the owner or the owner goes
 * away; closing runs the close action, disposing does not.
 */
public class NbClosure3 {

    private final Shell shell;
    private final Control owner;
    private final Runnable onClose;
    private final Label text;
    /**
     * A single listener instance, so dispose removes exactly what the constructor added.
     */
    private final Listener ownerExit = e -> close();

    public NbClosure3(Point location, Shell parent, Control owner, Image icon, Runnable onClose, boolean takeFocus,
            boolean resizable, String title) {
        this.owner = owner;
        this.onClose = onClose;
        // Without takeFocus, NO_FOCUS leaves the keyboard focus where it was when the tooltip
        // shows.
        int style = SWT.ON_TOP | SWT.TOOL | SWT.BORDER | (takeFocus ? SWT.NONE : SWT.NO_FOCUS)
                | (resizable ? SWT.RESIZE : SWT.NONE);
        shell = new Shell(parent, style);
        // There are two columns only with an icon. The icon then spans the title and text rows.
        shell.setLayout(new GridLayout(icon == null ? 1 : 2, false));
        if (icon != null) {
            Label iconLabel = new Label(shell, SWT.NONE);
            iconLabel.setImage(icon);
            iconLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 2));
        }
        Label titleLabel = new Label(shell, SWT.NONE);
        titleLabel.setText(title == null ? "" : title);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        text = new Label(shell, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The text wraps at 360 pixels instead of widening the window.
        data.widthHint = 360;
        text.setLayoutData(data);
        shell.setLocation(location);
        // Leaving or disposing the owner closes the tooltip, which also runs onClose.
        owner.addListener(SWT.MouseExit, ownerExit);
        owner.addListener(SWT.Dispose, ownerExit);
    }

    public void setText(String value) {
        if (!shell.isDisposed()) {
            text.setText(value == null ? "" : value);
        }
    }

    public void setVisible(boolean visible) {
        if (shell.isDisposed()) {
            return;
        }
        if (visible) {
            // Packed before showing, so the size follows the current text.
            shell.pack();
        }
        shell.setVisible(visible);
    }

    /** Closes the window and runs the close action, once. */
    public void close() {
        // The disposal check makes onClose run at most once, even when both MouseExit and Dispose
        // arrive.
        if (!shell.isDisposed()) {
            dispose();
            if (onClose != null) {
                onClose.run();
            }
        }
    }

    /** Removes the window without running the close action. */
    public void dispose() {
        // removeListener on a disposed widget throws, so listeners are removed only from a live
        // owner.
        if (!owner.isDisposed()) {
            owner.removeListener(SWT.MouseExit, ownerExit);
            owner.removeListener(SWT.Dispose, ownerExit);
        }
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
