package t3.utils.gui.licensing;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.account.AccountSession;
import t3.common.license.dialog.content.PasteLoginCodeDialog;

/**
 * Opens the dialog for the login code that the browser shows; after a sign-in the page is brought
 * up to date.
 */
class LoginCodeLinkListener extends SelectionAdapter {

    final AccountLicensePanel panel;
    final AccountSession session;

    LoginCodeLinkListener(AccountLicensePanel panel, AccountSession session) {
        this.panel = panel;
        this.session = session;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only an OK close refreshes the page; cancelling leaves it unchanged.
        if (new PasteLoginCodeDialog(panel.loginCodeLink.getShell(), session).open() == Window.OK) {
            panel.checkLicenseAsync();
        }
    }
}
