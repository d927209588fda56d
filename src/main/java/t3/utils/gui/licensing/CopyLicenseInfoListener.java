/*
 * On selection, asks AccountManager for licences with the argument true, turns each one into text
 * with toString and joins them with newlines; an empty list copies an empty string.
 */
package t3.utils.gui.licensing;

import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboards;
import t3.common.account.AccountManager;

/**
 * Copies the listed licences, one a line, to the clipboard.
 */
class CopyLicenseInfoListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    CopyLicenseInfoListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Clipboards.copyText(AccountManager.getLicenses(true).stream().map(Object::toString)
                .collect(Collectors.joining("\n")));
    }
}
