/*
 * First step of creating a connection: the user either pastes a connection string or chooses
 * manual configuration. createDialogArea builds a description link, two radio buttons and a
 * multi-line URI field. The URI route starts selected, and its field gets the focus. Pressing Next
 * stores the trimmed URI only when the URI radio is selected. Callers read getConnectionUri after
 * the dialog closes and treat null as the manual route or a cancel.
 */
package t3.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.BundleInfo;
import app.utils.ExternalLinks;
import app.utils.FeatureFlag;
import t3.utils.automation.TestIds;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Dialog to enter an URI-based connection string or manually configure a new connection.
 */
public class NewConnectionDialog extends BaseDialog {

    /**
     * @param parentShell dialog parent shell
     */
    public NewConnectionDialog(final Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("New Connection");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite content = createContentComposite(parent);

        createUriLink(content);

        // The URI route is selected at start, and the deferred focus request below targets the URI
        // field to match it.
        uriRadio = new Button(content, SWT.RADIO);
        uriRadio.setText("Paste your connection string (SRV or standard) here:");
        uriRadio.setSelection(true);
        TestIds.assign(uriRadio, "NEW_CONNECTION_FROM_URI_RADIO");

        final Composite uriComposite = new Composite(content, SWT.NONE);
        uriComposite.setLayoutData(GridDataBuilder.createFill()
                .setGrab(true, false)
                .build());

        // Two columns hold the "URI:" label and the text field, and the 20-pixel extended margin
        // sets this block apart from the radio buttons.
        uriComposite.setLayout(GridLayoutBuilder.createFill()
                .setColumns(2)
                .setExtendedMargins(20, 0, 0, 0)
                .build());
        new Label(uriComposite, SWT.NONE).setText("URI:");
        createUriText(uriComposite);

        manualRadio = new Button(content, SWT.RADIO);
        manualRadio.setText("Manually configure my connection settings");
        manualRadio.setSelection(false);

        // These selection handlers react when the user switches route; the key listener on the URI
        // field is attached in createUriText.
        uriRadio.addSelectionListener(new UriRadioSelectionListener(this));
        manualRadio.addSelectionListener(new ManualRadioSelectionListener(this));
        TestIds.assign(manualRadio, "NEW_CONNECTION_MANUAL_CONFIGURE_RADIO");

        // Focus is requested later on the UI thread, after the dialog area is built; the dispose
        // check covers a dialog closed before the runnable runs.
        getShell().getDisplay().asyncExec(() -> {
            if (!SwtUtils.isDisposed(uriText)) {
                uriText.setFocus();
            }
        });
        return content;
    }

    private void createUriText(Composite uriComposite) {
        // The field is multi-line, wrapping and vertically scrolling, so long connection strings
        // stay readable.
        uriText = new Text(uriComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        uriText.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(1, 5)
                .setGrab(true, true)
                .build());
        uriText.addKeyListener(new UriTextKeyListener(this));
        TestIds.assign(uriText, "NEW_CONNECTION_URI_TEXT");
    }

    private static void createUriLink(Composite content) {
        final Link uriLink = new Link(content, SWT.WRAP);
        uriLink.setText(buildUriDescription());
        TestIds.assign(uriLink, "NEW_CONNECTION_FROM_URI_DESCRIPTION_LABEL");
        uriLink.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrab(true, false)
                .build());
        SwtUtils.enableLinkNavigation(uriLink);
    }

    private Composite createContentComposite(final Composite parent) {
        // The base dialog area supplies the composite; only its layout and sizing are replaced
        // here.
        final Composite content = (Composite)super.createDialogArea(parent);
        content.setLayout(GridLayoutBuilder.create()
                .setVerticalSpacing(20)
                .setHorizontalSpacing(10)
                .setExtendedMargins(10, 10, 20, 20)
                .build());
        // The width is at least 450 and preferably 600; -1 leaves the height to the layout.
        content.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true)
                .setMinimum(450, -1)
                .setHint(600, -1)
                .build());
        return content;
    }

    private static String buildUriDescription() {
        final String description;
        final String appName = BundleInfo.getAppName();
        // With this flag on, the Atlas mention is plain text; otherwise it is a second link. Both
        // variants link the SRV or standard text.
        if (FeatureFlag.ROBO.isEnabled()) {
            description = "If you have a connection string "
                    + "(<a href=\"" + ExternalLinks.CONNECTION_STRING_URL + "\">SRV or standard</a>), e.g. for your MongoDB Atlas "
                    + "deployment, you can paste it here and "
                    + appName +" will auto-configure your "
                    + "connection settings for you.";
        } else {
            description = "If you have a connection string "
                    + "(<a href=\"" + ExternalLinks.CONNECTION_STRING_URL + "\">SRV or standard</a>), e.g. for "
                    + "<a href=\"" + ExternalLinks.ATLAS_URL + "\">your MongoDB Atlas</a> "
                    + "deployment, you can paste it here and "
                    + appName +" will auto-configure your "
                    + "connection settings for you.";
        }
        return description;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is labelled Next and made the default button.
        TestIds.assign(createButton(parent, IDialogConstants.OK_ID, "Next", true),
                "NEW_CONNECTION_NEXT_BUTTON");
        TestIds.assign(createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false),
                "NEW_CONNECTION_CANCEL_BUTTON");
    }

    @Override
    protected void okPressed() {
        // The URI is captured only on the URI route, so on the manual route connectionUri stays
        // null. Trimming strips surrounding whitespace and newlines from a pasted string. A blank
        // field gives an empty string, not null.
        if (uriRadio.getSelection()) {
            connectionUri = uriText.getText().trim();
        }
        // The value is stored before the base handler runs, and that handler completes the OK
        // action.
        super.okPressed();
    }

    /**
     * Gets the connection URI entered by the user. Can be {@code null} if the user
     * selected the manual configuration route.
     *
     * @return the connection URI  entered, possibly {@code null}
     */
    public String getConnectionUri() {
        // This is also null when the dialog was cancelled, because okPressed never ran.
        return connectionUri;
    }

    //
    // SWT Controls
    //

    /**
     * The URI-based radio button.
     */
    protected Button uriRadio;

    /**
     * The URI text field.
     */
    protected Text uriText;

    /**
     * The manual-config radio button.
     */
    protected Button manualRadio;

    //
    // Results
    //

    private String connectionUri;
}
