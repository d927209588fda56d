package eldanex.mongodb.app;

import t3.eldanex.gui.AppWindow;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.ViewNode;

/**
 * After a view rename: on success renames the node and the open tabs, on failure shows the
 * error; the database is refreshed either way.
 */
class ViewRenameCompletion extends UiTask {

    final ViewNode view;
    final String newName;
    final AppWindow window;
    final Connection connection;
    final Database database;

    ViewRenameCompletion(ViewNode view, String newName, AppWindow window, Connection connection, Database database) {
        this.view = view;
        this.newName = newName;
        this.window = window;
        this.connection = connection;
        this.database = database;
    }

    @Override
    public void run() {
        if (!hasFailed()) {
            // Called before setName, so the node still carries its old name at this point.
            window.updateOpenTabs(view, newName);
            view.setName(newName);
            view.getInfo().name = newName;
            window.renameCollectionInTree(connection, database, view, newName);
        } else {
            window.showError(getFailure());
        }
        // The database is refreshed on failure too, so the tree shows what the server actually
        // has.
        window.refreshDatabase(connection, database.getName());
    }
}
