/*
 * Modal dialog that collects a user's first name, last name, email and legacy license key, then
 * checks and stores the key when Submit is pressed. buildContent lays out the form with the name
 * and email fields prefilled from ProfileSettings. Each edit to the four text fields reruns
 * updateSubmitState, so Submit is enabled only while all four are non-empty. okPressed calls
 * validateAndImport, which loads the key through its LicenseManager and reports problems through
 * showError. On success it replaces the stored key and passes the details to LicenseImporter. The
 * dialog closes only after a successful import, so failures keep the entered values for another
 * try.
 */
package t3.common.license.dialog;

import java.util.function.Function;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseImporter;
import t3.common.license.LicenseInfo;
import t3.common.license.NoLicense;
import t3.common.license.LicenseManager;
import t3.common.license.registered.LicenseKeyParser;
import t3.common.license.registered.RegisteredLicense;
import app.utils.ExternalLinks;
import t3.utils.settings.ProfileSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import app.utils.Messages;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.DialogFonts;
import t3.utils.gui.FontFactory;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class ImportLicenseDialog extends TrayDialog {

    private Text firstNameField;
    private Text lastNameField;
    private Text emailField;
    /**
     * Multi-line key field whose raw text goes through LicenseKeyParser.parse before it is loaded
     * or stored; only its emptiness counts toward the Submit state.
     */
    Text licenseKeyField;

    /**
     * A single manager instance handles loading, clearing, storing and newer-version detection for
     * the whole life of the dialog.
     */
    private final LicenseManager licenseManager = new LicenseManager();

    public ImportLicenseDialog(Shell parentShell) {
        super(parentShell);
        // open() blocks until the dialog closes, and APPLICATION_MODAL blocks input to the
        // application's other windows meanwhile.
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero-margin wrapper that grabs all available space; buildContent nests its own margined
        // panel inside it.
        Composite rootPanel = new Composite(parent, SWT.NONE);
        rootPanel.setLayout(GridLayoutFactory.swtDefaults().setMargins(0, 0).build());
        rootPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        buildContent(rootPanel);
        return rootPanel;
    }

    protected void buildContent(Composite parent) {

        Composite dialogArea = new Composite(parent, SWT.NONE);

        dialogArea.setLayout(GridLayoutFactory.swtDefaults().setMargins(15, 15, 12, 5).build());
        dialogArea.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        // Title panel
        Composite titlePanel = new Composite(dialogArea, SWT.NONE);
        titlePanel.setLayout(GridLayoutFactory.swtDefaults().setSpacing(0, 8).build());
        titlePanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Label titleLabel1 = new Label(titlePanel, SWT.NONE);
        titleLabel1.setFont(FontFactory.getFont(DialogFonts.DIALOG_TITLE_MAIN_FONT, WidgetUtils.getDisplay()));
        titleLabel1.setText("Import a QueryDesk legacy license");

        Label titleDescr1 = new Label(titlePanel, SWT.WRAP);
        titleDescr1.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        titleDescr1.setText("To import your legacy license into QueryDesk, please type your details in the boxes below:");

        // Fields
        Composite fieldsPanel = new Composite(dialogArea, SWT.NONE);
        // Two columns per row: the label goes in the first, and the second holds a panel with the
        // text field and its paste button, as built by createLabeledField.
        fieldsPanel.setLayout(GridLayoutFactory.swtDefaults().setMargins(0, 5).setNumColumns(2).build());
        fieldsPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        // Each field starts with the profile's stored value when one exists; create() recomputes
        // the Submit state after the whole form and button bar are built.
        firstNameField = createLabeledField(fieldsPanel, "First Name", ProfileSettings.getInstance().getFirstName());
        lastNameField = createLabeledField(fieldsPanel, "Last Name", ProfileSettings.getInstance().getLastName());
        emailField = createLabeledField(fieldsPanel, "Email", ProfileSettings.getInstance().getEmail());

        WidgetUtils.relayout(dialogArea);

        // License key field
        Composite keyPanel = new Composite(dialogArea, SWT.NONE);
        keyPanel.setLayout(GridLayoutFactory.swtDefaults().setNumColumns(2).build());
        // Grabs vertical space, as the key field inside it also does, so the key box takes the
        // height left over in the dialog.
        keyPanel.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).setGrab(true, true).build());

        Label keyLabel = new Label(keyPanel, SWT.NONE);
        keyLabel.setText("License key:");
        // The label grabs horizontal space, which pushes the paste toolbar to the right end of the
        // first row; the key field below spans both columns.
        keyLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());

        ToolBar pasteLicense = (ToolBar) WidgetFactory.toolBarFactory.create(keyPanel);
        ToolItem pasteLicenseItem = new ToolItem(pasteLicense, SWT.PUSH);
        pasteLicenseItem.setImage(IconLoader.load(IconName.Paste));
        pasteLicenseItem.setToolTipText("Paste");
        pasteLicenseItem.addSelectionListener(new PasteLicenseListener(this, parent));

        licenseKeyField = new Text(keyPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        licenseKeyField.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).setGrab(true, true).build());
        // Courier at the current font's height gives the key a monospaced face without changing
        // its size.
        licenseKeyField.setFont(new Font(parent.getDisplay(), new FontData("Courier", licenseKeyField.getFont().getFontData()[0].getHeight(), SWT.NORMAL)));
        // Edits to the key refresh the Submit state, the same way edits to the three fields above
        // do.
        licenseKeyField.addModifyListener(e -> updateSubmitState());

        // Privacy policy
        Composite privacyPolicyPanel = new Composite(dialogArea, SWT.NONE);
        privacyPolicyPanel.setLayout(GridLayoutFactory.swtDefaults().setMargins(0, 3).build());
        privacyPolicyPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Link privacyPolicyNote = new Link(privacyPolicyPanel, SWT.NONE);
        privacyPolicyNote.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        // The anchor's href is the privacy policy URL, and an SWT Link puts the href in the
        // selection event's text, so OpenLinkListener receives that URL when the link is clicked.
        privacyPolicyNote.setText(
                "Thanks for registering your license. " +
                        "We will retain your information for future license inquiries and license management. " +
                        "We may also contact you in the future via email for customer service and sales purposes, e.g. to inform you about renewal and upgrade options. " +
                        "You will be able to unsubscribe from such emails directly inside those emails or by letting us know at " + ExternalLinks.contactEmail.getEmailAddress() + " at any time.\n\n" +
                        "If you have any questions, please see our <a href=\"" + ExternalLinks.privacyPolicyLink.getUrl() + "\">privacy policy</a> or contact us at " + ExternalLinks.contactEmail.getEmailAddress() + ".");
        privacyPolicyNote.addSelectionListener(new OpenLinkListener(this));

        WidgetUtils.relayout(parent);
    }

    /**
     * Adds one form row to a two-column parent: a label with a colon appended, then a panel
     * holding the text field and a paste toolbar item bound to that field. It returns the text
     * field so the caller can keep a reference to it.
     */
    private Text createLabeledField(Composite parent, String labelText, String initialValue) {

        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText + ":");

        Composite labelPanel = new Composite(parent, SWT.NONE);
        labelPanel.setLayout(GridLayoutFactory.swtDefaults().setSpacing(3, 0).setNumColumns(2).build());
        labelPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Text textField = (Text) WidgetFactory.textFactory.create(labelPanel);
        textField.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        textField.addModifyListener(e -> updateSubmitState());

        // A null profile value leaves the field empty, because SWT's setText rejects a null
        // argument.
        if (null != initialValue) {
            textField.setText(initialValue);
        }

        ToolBar pasteToolbar = (ToolBar) WidgetFactory.toolBarFactory.create(labelPanel);
        pasteToolbar.setLayoutData(GridDataBuilder.createFill().build());
        ToolItem item = new ToolItem(pasteToolbar, SWT.PUSH);
        item.setImage(IconLoader.load(IconName.Paste));
        item.setToolTipText("Paste");
        item.addSelectionListener(new PasteFieldListener(this, textField));

        return textField;
    }

    @Override
    protected void okPressed() {

        // When validation fails, super.okPressed is skipped and the dialog stays open, so the user
        // can correct the input after dismissing the error box.
        if (validateAndImport()) {
            super.okPressed();
        }
    }

    /**
     * Returns true only when the key loads as a valid license and has been stored and imported.
     * The checks run in order: email format, license load and status, then storage. Each failure
     * shows at most one message and returns false.
     */
    private boolean validateAndImport() {

        final String firstName = firstNameField.getText();
        final String lastName = lastNameField.getText();
        final String email = emailField.getText();
        // The key is normalized by LicenseKeyParser before anything else uses it, so loading,
        // storing and newer-version detection all see the parsed form.
        final String licenseKey = LicenseKeyParser.parse(licenseKeyField.getText());

        // updateSubmitState already requires the name fields to be non-empty; only the email gets
        // a format check here, through Commons Validator.
        if (!EmailValidator.getInstance().isValid(email)) {
            showError("Please enter a valid email address.");
            return false;
        }

        try {
            LicenseInfo licenseInfo = licenseManager.loadLicense(licenseKey);
            // An invalid status ends the import at this point. The branches below pick a message,
            // and NoLicense is tested first, so it gets its own text whatever its status reports.
            if (!licenseInfo.getStatus().isValid()) {

                if (licenseInfo instanceof NoLicense) {
                    showError("We could not find any license on your system.");
                } else if (licenseInfo.getStatus().isUnsupported()) {
                    showError("This type of license is no longer supported in this version of QueryDesk");
                } else if (licenseInfo instanceof RegisteredLicense) {
                    if (((RegisteredLicense) licenseInfo).isExpired()) {
                        showExpiredMessage((RegisteredLicense) licenseInfo);
                    } else {
                        showRenewalMessage();
                    }
                }
                return false;
            }

            // These calls run only after the status check passes, so an invalid key never reaches
            // clear or store. The user details go to LicenseImporter only after the key is stored.
            licenseManager.clear();
            licenseManager.store(licenseKey);
            new LicenseImporter().importLicense(firstName, lastName, email, licenseInfo);
            return true;

        } catch (SecurityException ex) {
            // This handler comes before the general Exception handler, as Java requires for the
            // narrower type. The failure is logged and the user is told the key looks corrupted.
            Logger.error(ex, "import of the registered license failed");
            showError("Your license key seems to be corrupted. Make sure you have copied all text between and including the --- markers at the start and end of the license key.");
            return false;
        } catch (Exception ex) {
            // For any other failure, the newer-version message appears only when the manager
            // recognizes the key as belonging to a newer release.
            if (licenseManager.isNewerVersionKey(licenseKey)) {
                showError("This license key is only recognized by newer versions of QueryDesk.");
            }
            return false;
        }
    }

    /**
     * Shows the message in a custom error box built around a Link, so anchor tags in the message,
     * such as those produced by toHtmlLink, render as links. The box has a single OK button, which
     * is the default at index 0.
     */
    private void showError(String message) {
        Function<Composite, Control> dialog = panel -> {

            Composite rootPanel = new Composite(panel, SWT.NONE);
            rootPanel.setLayout(GridLayoutFactory.swtDefaults().build());

            Link content = new Link(rootPanel, SWT.WRAP);
            content.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.BEGINNING).setGrab(true, false).build());
            content.setText(message);
            WidgetUtils.sizeToFit(content);

            return rootPanel;
        };

        MessageBoxes.showCustom(getShell(), "Error", dialog, SWT.ICON_ERROR, new String[]{"OK"}, 0);
    }

    private void showExpiredMessage(RegisteredLicense licenseInfo) {
        // Both links carry the same source, medium, placement and campaign tags, which mark them
        // as coming from the expired-license import dialog.
        ExternalLinks studioHomepageIn = ExternalLinks.homepageLink
                .source("license-manager").medium("dialog").placement("inapp").campaign("expired-standalone-license-import");

        ExternalLinks salesContactIn = ExternalLinks.supportLink
                .source("license-manager").medium("dialog").placement("inapp").campaign("expired-standalone-license-import");

        // Messages.formatDate renders the license's expiry date inside the message text.
        showError("Thank you for using QueryDesk. This license expired on " + Messages.formatDate(licenseInfo.getExpiryDate()) + "." +
                "\n\nTo continue using QueryDesk, you will need to purchase a license key." +
                "\nPlease visit " + studioHomepageIn.toHtmlLink("querydesk.example") + " to find out more about available licensing options." +
                "\n\nIf you need more time, please " + salesContactIn.toHtmlLink("reach our sales team") + " and we\u2019ll help you out."
        );
    }

    private void showRenewalMessage() {
        showError("It looks like you are trying to use a version of QueryDesk which was released after the expiration date of your free updates period.\n\nTo continue using this version and future new versions of QueryDesk, you will need to renew your license. Please email us at " + ExternalLinks.renewalEmail + " to receive your renewal discount.");
    }

    /**
     * Called from every field's modify listener and from create(). It returns early if any field
     * is disposed, so it never touches widgets after teardown. Submit is enabled only when all
     * four fields hold at least one character; whitespace-only text counts as filled, and the
     * email format is checked later, on submit.
     */
    private void updateSubmitState() {

        if (WidgetUtils.isDisposed(firstNameField) ||
                WidgetUtils.isDisposed(lastNameField) ||
                WidgetUtils.isDisposed(emailField) ||
                WidgetUtils.isDisposed(licenseKeyField)) {
            return;
        }

        getButton(IDialogConstants.OK_ID).setEnabled(
                !firstNameField.getText().isEmpty() &&
                        !lastNameField.getText().isEmpty() &&
                        !emailField.getText().isEmpty() &&
                        !licenseKeyField.getText().isEmpty());
    }


    @Override
    public void create() {
        // The OK button exists only after super.create() has built the button bar, so relabelling
        // it and the first enable check must come after this call.
        super.create();
        getButton(IDialogConstants.OK_ID).setText("Submit");
        updateSubmitState();
    }


    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // Reuses the parent's window icons; the null check skips copying when the parent returns
        // none.
        Image[] images = getParentShell().getImages();
        if (null != images) {
            shell.setImages(images);
        }

        shell.setText("License Management - Import new license");
        // The minimum size equals the scaled initial size, so the resizable dialog can grow but
        // never shrink below the scaled 500 by 630.
        shell.setMinimumSize(getInitialSize());
    }

    @Override
    protected Point getInitialSize() {
        // 500 by 630, scaled for the display by WidgetUtils; configureShell reuses this value as
        // the minimum size.
        return new Point(WidgetUtils.scaleWidth(500), WidgetUtils.scaleHeight(630));
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Shell shell = getParentShell();
        Rectangle bounds = shell.getBounds();
        // Centers the dialog over the parent shell. For example, with a parent at x = 100 and
        // width 1200 and a dialog width of 500, x = 100 + (1200 - 500) / 2 = 450. A dialog wider
        // than its parent gets a negative offset and overhangs both sides equally.
        int x = bounds.x + (bounds.width - initialSize.x) / 2;
        int y = bounds.y + (bounds.height - initialSize.y) / 2;
        return new Point(x, y);
    }
}
