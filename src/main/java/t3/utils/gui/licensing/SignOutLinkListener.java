/*
 * Forwards each selection to the owning panel's sign-out request handler and keeps no state except
 * that panel.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks to sign out of the account.
 */
class SignOutLinkListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    SignOutLinkListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onSignOutRequested();
    }
}
