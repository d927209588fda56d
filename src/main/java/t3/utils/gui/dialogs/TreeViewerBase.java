package t3.utils.gui.dialogs;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** A titled dialog of a given width whose content is a column of headings, texts and sections. */
public class TreeViewerBase extends TitledDialog {

    /**
     * SWT.DEFAULT is -1, so labels keep their natural width until setDialogSize is called.
     */
    private int width = SWT.DEFAULT;

    public TreeViewerBase(Shell parent) {
        super(parent);
    }

    /** The size the dialog opens with; -1 keeps the size its content needs. */
    public void setDialogSize(int width, int height) {
        this.width = width;
        // Negative sizes reach setDefaultSize as 0, but the width field keeps the value as given.
        setDefaultSize(Math.max(width, 0), Math.max(height, 0));
    }

    public Label addHeading(Composite parent, String text) {
        Label label = addLabel(parent, text);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return label;
    }

    /** A text that wraps at the dialog's width. */
    public Label addLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A width of 500 wraps text at 460; a width of 0 or below does not limit it. Labels made
        // before setDialogSize keep the width that applied when they were made.
        data.widthHint = width > 0 ? width - 40 : SWT.DEFAULT;
        label.setLayoutData(data);
        return label;
    }
}
