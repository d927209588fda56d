/*
 * Runs the shared-folder creation dialog over a new FolderModel, guarded by a feature check and a
 * license check. createSharedFolder is the entry point and opens the dialog only after both checks
 * pass. open then reports success with a notification naming the folder taken from the model.
 */
package elderex.ui;

import org.eclipse.swt.widgets.Shell;

import t3.common.licensing.gui.LicensePrompt;
import t3.eldanex.gui.AppWindow;
import t3.common.account.AccountSession;
import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notify.Notifier;
import t3.utils.gui.dialogs.notify.Severity;
import t3.utils.gui.layout.ControlPosition;

public class CreateSharedFolderDialog extends MongoAppController {

    public CreateSharedFolderDialog() {
        super(AppWindow.getShell(), new FolderModel(), ControlPosition.LEFT, true, false, false);
        setDialogSize(580, 476);
    }

    private String getFolderName() {
        return ((FolderModel) getModel()).getSharedFolder().getName();
    }

    /**
     * Returns 1 without opening the dialog when either check fails, and otherwise returns open's
     * code. The sign-in message appears only when the license check fails and no account session
     * is authenticated.
     */
    public int createSharedFolder(String name) {
        Shell shell = AppWindow.getShell();
        if (!BundleInfo.checkFeature(shell, AppFeature.TEAM_SHARING))
            return 1;
        if (!LicensePrompt.checkAccess(
                shell,
                "Create shared folder",
                "create a shared folder",
                name)) {
            if (!AccountSession.isAuthenticated()) {
                MessageBoxes.showMessage(
                        shell,
                        "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based licenses. Please sign in to a Acme Account which has a license associated with it.",
                        false);
            }
            return 1;
        }
        return open();
    }

    @Override
    public int open() {
        int result = super.open();
        // A result of 0 counts as success, so the folder name is read from the model only on that
        // path.
        if (result == 0) {
            Notifier.INSTANCE.show(
                    AppWindow.getShell(),
                    Severity.SUCCESS,
                    "You have successfully created the shared folder " + getFolderName() + ".");
        }
        return result;
    }

}
