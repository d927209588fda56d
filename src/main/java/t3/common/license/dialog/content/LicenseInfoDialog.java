/*
 * Builds a licence-status dialog. The constructor sets the title and keeps the status line, then
 * createDialogArea stacks the bold heading, a 10-pixel gap and the subclass content in the base
 * area. The button bar gets a single Close button. Subclasses fill their part with addParagraph
 * and addSpacing.
 */
package t3.common.license.dialog.content;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Explains a licence status: the status line as its heading, then the explanation that the
 * subclass builds in {@link #createControl(Composite)}, and a Close button.
 */
public abstract class LicenseInfoDialog extends BaseDialog {

    private final String statusLine;

    protected LicenseInfoDialog(Shell parentShell, String statusLine) {
        super(parentShell);
        this.statusLine = statusLine;
        setTitle("License status");
    }

    protected abstract Control createControl(Composite parent);

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label heading = new Label(area, SWT.WRAP);
        heading.setText(statusLine);
        heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        addSpacing(area, 10);
        // Subclass content goes last, below the heading and gap; the control it returns is not
        // used here, and the area is returned instead.
        createControl(area);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close uses the OK id, so pressing it ends the dialog as an OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /** A wrapping paragraph whose anchors open in the browser. */
    protected Control addParagraph(Composite parent, String text) {
        Link paragraph = new Link(parent, SWT.WRAP);
        paragraph.setText(text);
        // A 500 width hint gives the wrapping text a width to wrap at, and -1 leaves its height
        // free.
        paragraph.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setHint(500, -1).build());
        WidgetUtils.openLinks(paragraph);
        return paragraph;
    }

    protected void addSpacing(Composite parent, int height) {
        // An empty label with a height hint serves as a vertical gap of the given height.
        new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.create().setHint(1, height).build());
    }
}
