/*
 * Fixed-size dialog where the user pastes a login code, and OK submits it to AccountSession.signIn
 * asynchronously. The OK button stays disabled while the request runs. Success closes the dialog,
 * and failure re-enables OK and reveals a red error label that createDialogArea creates hidden.
 * Buttons other than OK fall through to BaseDialog's handling.
 */
package t3.common.license.dialog.content;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.account.AccountSession;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.gui.dialogs.BaseDialog;

public class PasteLoginCodeDialog extends BaseDialog {

    /**
     * Both widgets are created in createDialogArea and stay null until then, so buttonPressed
     * depends on the dialog area having been built.
     */
    private Text codeText = null;
    private Label errorLabel = null;
    private final AccountSession loginService;

    public PasteLoginCodeDialog(Shell parentShell, AccountSession loginService) {
        super(parentShell);
        this.loginService = loginService;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        composite.setLayout(GridLayoutFactory.swtNoMargins()
                .setNumColumns(1)
                .setEqualWidth(false)
                .setSpacing(5, 5)
                .setMargins(5, 5)
                .build());
        codeText = new Text(composite,SWT.BORDER);
        codeText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL,SWT.FILL)
                .setGrab(true, true)
                .setHint(200,-1)
                .build());

        errorLabel = new Label(composite,SWT.NONE);
        errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // The label is hidden until a sign-in fails but still holds its layout space, so showing
        // it later does not resize the dialog.
        errorLabel.setVisible(false);
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if(buttonId == IDialogConstants.OK_ID) {

                // Whitespace around a pasted code is trimmed, and an empty or blank code does
                // nothing and leaves the dialog open.
                String code = codeText.getText().trim();
                if(code.isEmpty()) {
                    return;
                }
                Button okButton = getButton(IDialogConstants.OK_ID);
                // Disabling OK prevents a second sign-in while this one is pending, and hiding the
                // label clears any earlier failure.
                okButton.setEnabled(false);
                errorLabel.setVisible(false);

                // whenComplete may run on a non-UI thread, so both outcomes are passed to runOnUi.
                // A null exception means success, and the dialog closes.
                loginService.signIn(code).whenComplete((v, e) -> {
                    if(e == null) {
                        WidgetUtils.runOnUi(this::close);
                    } else {
                        WidgetUtils.runOnUi(() -> {
                            // The dialog can be closed, for example with Cancel, before sign-in
                            // finishes; disposed widgets end the callback without doing anything.
                            if(okButton.isDisposed() || errorLabel.isDisposed()) {
                                return;
                            }
                            okButton.setEnabled(true);
                            errorLabel.setVisible(true);
                        });
                    }
                });
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Pins the minimum size to the computed initial size, which matches isResizable returning
        // false.
        getShell().setMinimumSize(getShell().getSize());
    }
}
