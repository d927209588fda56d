package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.connman.Connection;
import t3.utils.connman.ViewInfo;
import t3.utils.tree.Database;
import t3.utils.tree.ViewNode;

/**
 * Renames a view on the server. MongoDB cannot rename a view, so the view is created again under
 * the new name, on the same source and pipeline, and the old one is dropped.
 */
class ViewRenameOperation extends BackgroundTask {

    final Connection connection;
    final Database database;
    final ViewNode view;
    final String newName;

    ViewRenameOperation(Connection connection, Database database, ViewNode view, String newName) {
        this.connection = connection;
        this.database = database;
        this.view = view;
        this.newName = newName;
    }

    @Override
    public String getTitle() {
        return "Rename view " + view.getName();
    }

    @Override
    public void runInBackground() {
        ViewInfo info = view.getInfo();
        // The view is made again from its stored definition, so without a known source there is
        // nothing to create; the old view is left untouched when this throws.
        if (info.viewOn == null) {
            throw new IllegalStateException("The source collection of view '" + view.getName() + "' is not known");
        }
        MongoDatabase db = connection.getDatabase(database.getName());
        // The new view is created before the old one is dropped, so a failed create, such as a
        // name already in use, leaves the original view in place.
        db.createView(newName, info.viewOn, info.pipeline);
        db.getCollection(view.getName()).drop();
    }
}
