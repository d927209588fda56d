/*
 * Drives a view rename from the UI: checks the view, its database and connection, asks the user
 * for a new name in a dialog, rejects a name already found in the database, then hands the rename
 * to a background task. Any failed check shows an error on the window and stops, except a null
 * view or a cancelled dialog, which return silently.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.jetbrains.annotations.NotNull;

import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.ViewNode;
import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.eldanex.gui.AppWindow;

public class ViewRenamer {

    static void renameView(final AppWindow window, final ViewNode view) {
        if (view == null)
            return;

        final Database database = view.getDatabase();
        if (database == null) {
            window.showError(new Exception("Couldn't determine database of this view"));
            return;
        }

        final Connection connection = view.getConnection();
        if (connection == null) {
            window.showError(new Exception("Currently not connected"));
            return;
        }

        final InputDialog dialog = new InputDialog(AppWindow.getShell(), "Rename View",
                "Rename view '" + database.getName() + "." + view.getName() + "' to:", view.getName(), null);
        // Any result but OK, such as Cancel, leaves the view unchanged.
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }

        final String newCollectionName = dialog.getValue();
        if (database.findCollection(newCollectionName) != null) {
            window.showError(new Exception("A view with the name '" + newCollectionName + "' already exists."));
            return;
        }

        final BackgroundTask collUpdateTask = createRenameTask(view, connection, database, newCollectionName);
        // The rename operation runs through TaskRunner with a ViewRenameCompletion built from the
        // same view, name, connection and database plus the window.
        TaskRunner.execute(collUpdateTask, null, new ViewRenameCompletion(view,
                newCollectionName, window, connection, database));
    }

    @NotNull
    private static BackgroundTask createRenameTask(final ViewNode view, final Connection connection, final Database database, final String newName) {
        return new ViewRenameOperation(connection, database, view, newName);
    }
}
