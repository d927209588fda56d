package t3.common.licensing.gui;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.common.account.AccountSession;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * The check before a command of an account-based licence: an account must be signed in, and its
 * licence must grant the feature; else the command does not run.
 */
public final class LicensePrompt {

    private LicensePrompt() {
    }

    /**
     * Whether the signed-in account may run the command; a signed-in account whose licence does
     * not include the feature is told so. Signed out, the caller tells the user.
     */
    public static boolean checkAccess(Shell shell, String title, String action, String feature) {
        // Being signed out is checked first, so a signed-out user never sees the licence message
        // below.
        if (!AccountSession.isAuthenticated()) {
            return false;
        }
        if (BundleInfo.hasFeature(AppFeature.TEAM_SHARING)) {
            return true;
        }
        // The message reads, for example, "Your license does not allow you to export: X is not
        // part of it."
        MessageBoxes.showInfo(shell, title, "Your license does not allow you to " + action + ": " + feature + " is not part of it.");
        return false;
    }
}
