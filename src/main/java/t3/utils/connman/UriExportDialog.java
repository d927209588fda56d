/*
 * Dialog that shows a saved connection's string, built by toUri(false), in a read-only wrapping
 * text field, with a copy button and a close button. The field is kept in the package-visible
 * uriText so the copy listener, which is given this dialog, can read it. createDialogArea must
 * therefore have filled the field before that listener fires.
 */
package t3.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Shows a saved connection as a MongoDB connection string (without its password) to copy.
 */
public class UriExportDialog extends BaseDialog {

    final Connection2 exportedConnection;
    Text uriText;

    public UriExportDialog(Shell parent, Connection2 connection) {
        super(parent, "UriExportDialog", true);
        this.exportedConnection = connection;
        setTitle("Export URI");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.NONE).setText("Connection string of '" + exportedConnection.getName() + "' (the password is left out):");
        uriText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 60;
        uriText.setLayoutData(data);
        uriText.setText(exportedConnection.toUri(false));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The copy button is created as the default button, so Enter in the dialog triggers the
        // copy.
        Button copy = createButton(parent, IDialogConstants.CLIENT_ID, "Copy to Clipboard", true);
        copy.addSelectionListener(new CopyUriSelectionListener(this));
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }
}
