package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import t3.eldanex.gui.index.ProgressReporter;
import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.utils.connman.Connection;
import t3.utils.tree.NodeLocation;

/**
 * Copies indexes of one collection to another (of the same connection): each index is created on
 * the target with its keys and options; the {@code _id} index is left out.
 */
final class IndexCopier extends BackgroundTask {

    private final MongoDatabase targetDatabase;
    private final String targetCollection;
    private final List<Document> indexes;

    IndexCopier(MongoDatabase targetDatabase, String targetCollection, List<Document> indexes) {
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.indexes = indexes;
    }

    @Override
    public String getTitle() {
        // e.g. "Copy 1 index to orders", "Copy 3 indexes to orders".
        return "Copy " + indexes.size() + " index" + (indexes.size() == 1 ? "" : "es") + " to " + targetCollection;
    }

    /** The indexes of the collection that can be copied (all but {@code _id}). */
    static List<Document> copyableIndexes(MongoCollection<Document> collection) {
        List<Document> result = new ArrayList<>();
        for (Document index : collection.listIndexes()) {
            // The _id index, named _id_, exists on every collection already.
            if (!"_id_".equals(index.getString("name"))) {
                result.add(index);
            }
        }
        return result;
    }

    @Override
    public void runInBackground() {
        copy(targetDatabase, targetCollection, indexes);
    }

    /** Creates the indexes on the target collection with their names and options. */
    static void copy(MongoDatabase database, String collection, List<Document> indexes) {
        // The server rejects a createIndexes that lists no indexes, so nothing is sent.
        if (indexes.isEmpty()) {
            return;
        }
        List<Document> specs = new ArrayList<>();
        for (Document index : indexes) {
            // Copied so the caller's index documents keep all their fields.
            Document spec = new Document(index);
            // v is the index version and ns the source namespace; both are left out so the target
            // server sets its own and no spec names the source collection.
            spec.remove("v");
            spec.remove("ns");
            specs.add(spec);
        }
        // All indexes go in one command, which throws on a server error.
        database.runCommand(new Document("createIndexes", collection).append("indexes", specs));
    }

    /**
     * Copies the indexes in the background; the reporter shows the task and how it ended, and the
     * source collection is selected in the tree afterwards.
     */
    static void start(AppWindow host, ProgressReporter reporter, Connection connection, NodeLocation source,
            String targetDatabase, String targetCollection, List<Document> indexes) {
        IndexCopier copier = new IndexCopier(connection.getDatabase(targetDatabase), targetCollection, indexes);
        // The reporter may be null.
        if (reporter != null) {
            reporter.setTask(copier.getTitle());
        }
        TaskRunner.execute(copier, null, new IndexCopyTask(host, reporter, indexes, source));
    }
}
