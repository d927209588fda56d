/*
 * Shows a failed connectivity test's text in a scrollable read-only box, below a summary of the
 * network and service proxy settings. A null text shows a note that no test has failed. The dialog
 * is resizable and has a single Close button.
 */
package t3.utils.gui.dialogs.preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.settings.AppSettings;

/** Shows why a connectivity test failed, with the proxy settings it was made with. */
public class ErrorDetailsDialog extends BaseDialog {

    private final String details;
    private final AppSettings settings;

    public ErrorDetailsDialog(org.eclipse.swt.widgets.Shell parent, String details, AppSettings settings) {
        super(parent, true);
        this.details = details;
        this.settings = settings;
        setTitle("Connectivity failure details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // JFace's default area is a Composite with a one-column GridLayout, so the cast holds and
        // the label and text stack vertically.
        Composite area = (Composite) super.createDialogArea(parent);
        Label used = new Label(area, SWT.WRAP);
        used.setText(describeSettings(settings));
        Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(details == null ? "No connectivity test has failed." : details);
        // The box opens at 560 by 260 pixels and grows with the dialog because it grabs both
        // directions.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 560;
        data.heightHint = 260;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close reuses OK's id, so closing the dialog returns OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /**
     * Names the network proxy by its toString when enabled, else "none", and the service proxy by
     * its mode when separate. For example, with no proxy and no separate service proxy it gives
     * "Network proxy: none" then "Service proxy: network access proxy".
     */
    static String describeSettings(AppSettings settings) {
        String network = settings.isProxyEnabled() ? settings.getProxy().toString() : "none";
        String service = settings.isServiceProxySeparate() ? settings.getServiceProxyConfig().getMode().name()
                : "network access proxy";
        return "Network proxy: " + network + "\nService proxy: " + service;
    }
}
