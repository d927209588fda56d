/*
 * On selection, copies whatever text the panel's e-mail label shows at that moment, so the
 * clipboard gets the label's current text.
 */
package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboards;

/**
 * Copies the signed-in account's e-mail address to the clipboard.
 */
class CopyEmailListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    CopyEmailListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Clipboards.copyText(panel.emailLabel.getText());
    }
}
