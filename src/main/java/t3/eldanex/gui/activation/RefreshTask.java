/*
 * Timer task that starts the browser login for the wizard's current account session, but only
 * while the login page is showing. It records a usage event and reveals the activation code link.
 * On success it updates the login flags, clears the license session, refreshes the license,
 * reloads the main window and advances the wizard.
 */
package t3.eldanex.gui.activation;

import java.util.TimerTask;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountSession;
import t3.common.license.session.SessionManager;
import t3.eldanex.gui.AppWindow;
import app.utils.BundleInfo;
import t3.utils.analytics.UsageTracker;
import t3.utils.widgets.WidgetUtils;

class RefreshTask extends TimerTask {
    final LoginPage loginPage;

    RefreshTask(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public void run() {
        if (loginPage.isCurrentPage()) {
            UsageTracker.INSTANCE.logInAppRegistrationBrowserLaunch();
            AccountSession session = loginPage.getActivationWizard().getSession();
            WidgetUtils.runOnControl(loginPage.activationCodeLink, () -> {
                loginPage.activationCodeLink.setVisible(true);
            });
            try {
                loginPage.accountManager.startLogin(session).whenComplete((editionContent, error) -> {
                    // Results for a session the wizard has since replaced, for example through
                    // beginLogin, are dropped.
                    if (session.equals(loginPage.getActivationWizard().getSession())) {
                        if (error != null) {
                            Logger.warn(error);
                        } else {
                            // Widget and page state is changed only on the UI thread.
                            WidgetUtils.runAsync(() -> {
                                loginPage.spinner.stop();
                                loginPage.loginComplete = true;
                                loginPage.browserLaunched = true;
                                SessionManager.getInstance().clearSession();
                                BundleInfo.refreshLicense();
                                AppWindow.getInstance().reload();
                                // Advances only if the login page is still shown and now allows
                                // moving on.
                                if (loginPage.isStillCurrent() && loginPage.canFlipToNextPage()) {
                                    IWizardPage next = loginPage.getNextPage();
                                    if (next != null) {
                                        loginPage.getContainer().showPage(next);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception exception) {
                // A synchronous failure from startLogin still marks the login as complete; the
                // error is only logged.
                loginPage.loginComplete = true;
                Logger.error(exception);
            }
        }
    }
}
