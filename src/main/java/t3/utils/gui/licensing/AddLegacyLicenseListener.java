/*
 * Forwards each selection to the owning panel's legacy licence import and keeps no state except
 * that panel.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import of a legacy licence key.
 */
class AddLegacyLicenseListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    AddLegacyLicenseListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onImportLicenseRequested();
    }
}
