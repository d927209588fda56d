package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks the account's licence again and refreshes the page.
 */
class RefreshLicensesListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    RefreshLicensesListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.checkLicenseAsync();
    }
}
