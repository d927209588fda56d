/*
 * Runs in the background to set or clear an index's hidden flag through a collMod database
 * command. The database, collection and index names come from the first node of the list, and an
 * error response is turned into an exception.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.tree.IndexNode;
import t3.utils.concurrent.tasks.BackgroundTask;

class HiddenUpdateTask extends BackgroundTask {

    final List views;
    final Connection connection;
    final boolean hidden;
    final ConnectionStore controller;

    HiddenUpdateTask(final ConnectionStore controller, final List views, final Connection connection, final boolean hidden) {
        this.controller = controller;

        this.views = views;
        this.connection = connection;
        this.hidden = hidden;
    }

    @Override
    public void runInBackground() {
        // Only element 0 is read; an empty list or a non-IndexNode element throws here.
        String dbName = ((IndexNode) views.get(0)).getOwnerName();
        String indexName = ((IndexNode) views.get(0)).getIndexName();
        String collectionName = ((IndexNode) views.get(0)).getSchemaName();

        MongoDatabase db = connection.getDatabase(dbName);
        Document index = new Document();
        index.append("name", indexName);
        index.append("hidden", hidden);
        Document cmd = new Document();
        // The command reads as { collMod: <collection>, index: { name: <index>, hidden: <flag> }
        // }.
        cmd.append("collMod", collectionName);
        cmd.append("index", index);
        Document res = db.runCommand(cmd);

        if(ConnectionStore.isErrorResponse(res))
        {
            throw new IllegalArgumentException(res.toJson());
        }
    }

}
