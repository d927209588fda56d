package t3.utils.gui.licensing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

import t3.common.account.AccountManager;
import t3.common.account.AccountSession;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.widgets.WidgetUtils;

/**
 * Starts signing in through the browser: the page shows that it is checking and offers the login
 * code link; when the sign-in ends, a failure is shown and the page is brought up to date.
 */
class SignInLinkListener extends SelectionAdapter {

    final AccountLicensePanel panel;
    final AccountSession session;

    SignInLinkListener(AccountLicensePanel panel, AccountSession session) {
        this.panel = panel;
        this.session = session;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        show(panel.signedOutSection, false);
        show(panel.checkingSection, true);
        show(panel.loginCodeLink, true);
        panel.loginCodeLink.getShell().layout(true, true);
        AccountManager.INSTANCE.startLogin(session).whenComplete((content, error) -> WidgetUtils.runAsync(() -> {
            if (panel.loginCodeLink.isDisposed()) {
                return;
            }
            if (error != null) {
                Throwable cause = error.getCause() == null ? error : error.getCause();
                MessageBoxes.showError(panel.loginCodeLink.getShell(), "Sign in", "Signing in failed: " + cause.getMessage());
            }
            panel.checkLicenseAsync();
        }));
    }

    private static void show(Control control, boolean visible) {
        control.setVisible(visible);
        ((GridData) control.getLayoutData()).exclude = !visible;
    }
}
