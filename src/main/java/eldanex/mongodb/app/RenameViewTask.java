package eldanex.mongodb.app;

import t3.utils.connman.Connection;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.Database;
import t3.utils.concurrent.tasks.UiTask;

class RenameViewTask extends UiTask {
    final CollectionNode view;
    final String newName;
    final Connection connection;
    final Database database;
    final ConnectionStore controller;

    RenameViewTask(final ConnectionStore controller, final CollectionNode view, final String newName, final Connection connection, final Database database) {

        this.controller = controller;
        this.view = view;
        this.newName = newName;
        this.connection = connection;
        this.database = database;
    }

    /**
     * On success the open tabs are found by the node's old name, then the node is renamed, so the
     * tree is updated from a node that already carries the new name.
     */
    @Override
    public void run() {
        if (!hasFailed()) {
            controller.appWindow.updateOpenTabs(view, newName);
            view.setName(newName);

            controller.appWindow.renameCollectionInTree(connection, database, view, newName);
        } else {
            controller.appWindow.showError(getFailure());
        }

        // Refresh the database whether or not the rename succeeded.
        controller.appWindow.refreshDatabase(connection, database.getName());
    }
}
