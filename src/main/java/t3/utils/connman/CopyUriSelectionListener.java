/*
 * Copy-button handler for the URI export dialog. It copies the URI text to the clipboard and tells
 * the user the result. When tracking is on, it records the outcome in usage logging. It closes the
 * dialog only after a successful copy.
 */
package t3.utils.connman;

import java.time.ZonedDateTime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.AppWindow;
import app.utils.Clipboards;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.Notifications;
import t3.utils.tracking.UsageTracking;

class CopyUriSelectionListener extends SelectionAdapter {
    CopyUriSelectionListener(UriExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean success = false;
        try {
            Clipboards.copyText(dialog.uriText.getText());
            success = true;

            Notifications.DEFAULT.show(
                    AppWindow.getShell(), NotificationType.INFO, "The selected URI has been copied to clipboard.");
        }
        catch (Exception e) {
            // This branch is also reached when the notification fails after the copy worked, so
            // that case is logged as failed and the dialog stays open.
            success = false;
            MessageDialog.openInformation(
                    dialog.getShell(),
                    "Export URI",
                    "Could not copy URI to the clipboard:\n\n" + e.getMessage());
        }

        if (UsageTracking.isEnabled()) {
            ConnectionUsageLogger.log(
                    ZonedDateTime.now(),
                    "Connection Manager",
                    dialog.exportedConnection.getName(),
                    "To URI",
                    success
            );
        }

        // On failure the dialog stays open, so the user can read the error and try again.
        if (success) {
            dialog.getShell().close();
        }
    }

    final UriExportDialog dialog;
}
