/*
 * Edits one server address as a host and port pair. Callers may pass an address through setServer
 * before opening; initializeValues copies that address into the two fields. Without one, the
 * fields show the default: an empty host and port 27017. okPressed checks the host and then the
 * port, and it shows an error and keeps the dialog open on the first failure. Otherwise it
 * replaces the stored address, so getServer returns the new value after OK.
 */
package t3.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.model.ServerAddress;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class ServerAddressDialog extends BaseDialog {

    /**
     * @param parentShell the parent shell
     */
    protected ServerAddressDialog(Shell parentShell) {
        super(parentShell);
    }

    public void setServer(ServerAddress server) {
        this.server = server;
    }

    @Override
    protected void okPressed() {
        // A null result from the parser means the host text is rejected as a host name or IP
        // address.
        final String host = hostText.getText();
        final HostName hostName = ServerAddress.parseHostName(host);
        if (hostName == null) {
            MessageBoxes.showError(getShell(), "Error",
                    "Invalid host name or IP address: '" + host +"'");
            // Returning without calling the base okPressed keeps the dialog open with the user's
            // input intact.
            return;
        }

        final String portNumber = portText.getText();
        final Integer port = ServerAddress.parsePort(portNumber);
        // parsePort returns null for text it rejects; the error message names the accepted 0-65535
        // range.
        if (port == null) {
            MessageBoxes.showError(getShell(), "Error",
                    "Invalid port number: '"
                    + portNumber + "'. "
                            + "Please enter a number in valid port range [0-65535]");
            return;
        }

        // The stored host comes from the parsed HostName rather than from the raw field text.
        this.server = new ServerAddress(hostName.getHost(), port);
        super.okPressed();
    }

    public ServerAddress getServer() {
        return server;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite)super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true)
                .setMinimum(400, 0)
                .build());
        // The four columns give one row of Server label, host field, Port label and port field
        // below the full-width header rows.
        container.setLayout(GridLayoutBuilder.create()
            .setColumns(4)
            .setEqualWidth(false)
            .setSpacing(10, 5)
            .setMargins(10, 10)
            .setExtendedMargins(0, 0, 10, 0)
        .build());

        // Spanning all four columns puts the instruction on its own row.
        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.TOP)
                .setSpan(4, 1)
                .setGrab(true, false)
                .build());
        label.setText("Enter the host name or IP address and the port:");

        new Label(container, SWT.HORIZONTAL)
            .setLayoutData(GridDataBuilder.createFill()
                    .setSpan(4, 1)
                    .setGrab(true, false)
                    .setIndent(0, 5)
                    .build());

        Label serverLabel = new Label(container, SWT.NONE);
        serverLabel.setText("Server:");

        hostText = (Text) WidgetFactory.TEXT.create(container);
        hostText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setSpan(1, 1)
                .setGrab(true, false)
                .build()
            );

        Label portLabel = new Label(container, SWT.NONE);
        portLabel.setText("Port:");
        
        portText = (Text) WidgetFactory.TEXT.create(container);
        // The port field has a narrow 50-pixel hint and does not grab space, so extra width goes
        // to the host field, which does.
        portText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .setHint(50, -1)
                .setSpan(1, 1)
                .setGrab(false, false)
                .build());

        return container;
    }

    @Override
    protected void initializeValues() {
        // This needs server to be non-null. With no setServer call, it shows an empty host and
        // 27017, and string concatenation turns the port into text.
        hostText.setText(server.getHost());
        portText.setText(server.getPort() + "");
    }

    //
    // SWT Widgets
    //
    private Text hostText;
    private Text portText;
    
    //
    // Private fields
    //
    private ServerAddress server = new ServerAddress("", 27017);
}
