/*
 * On selection, asks ExternalLinks to open the link stored under the key license-manager; only
 * when that call returns false does an information box on the panel's shell report the missing
 * setting.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ExternalLinks;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Opens the License Manager (setting {@code link.license-manager}) in the browser.
 */
class ManageLicenseListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    ManageLicenseListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!ExternalLinks.open("license-manager")) {
            MessageBoxes.showInfo(panel.emailLabel.getShell(), "Manage license",
                    "No License Manager address is set (setting link.license-manager).");
        }
    }
}
