/*
 * Copies every document of a source collection into the import's target. run looks up the source's
 * saved connection, opens a cursor over find() and passes it with the collection's document count
 * to ImportEntry.write, which masks, writes in batches and returns how many documents were
 * written.
 */
package t3.utils.export.model;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.export.refs.CollectionRef;
import t3.utils.tree.Operation;

/** The import of a collection's documents into a collection, on the same or another connection. */
public class CollectionImportEntry extends ImportEntry {

    private final CollectionRef source;

    public CollectionImportEntry(ImportTarget target, CollectionRef source) {
        super(target);
        this.source = source;
    }

    public CollectionRef getSource() {
        return source;
    }

    @Override
    public String describe() {
        return source + " into " + target.getDatabase() + "." + target.getCollection();
    }

    @Override
    public long run(Operation operation) {
        // A null connection id and a connection not found both end in the same
        // IllegalStateException, before anything is read.
        Connection connection = source.getConnectionId() == null ? null
                : AppWindow.getInstance().getConnectionStore().findConnection(source.getConnectionId(), true);
        if (connection == null) {
            throw new IllegalStateException("The source connection is no longer saved");
        }
        MongoCollection<Document> collection = connection.getDatabase(source.getDatabase()).getCollection(source.getCollection());
        // try-with-resources closes the cursor even when write throws, e.g. on cancellation.
        try (MongoCursor<Document> documents = collection.find().iterator()) {
            // countDocuments is a separate query from the cursor; it only sets the progress total,
            // while write counts what the cursor really gives.
            return write(documents, collection.countDocuments(), operation);
        }
    }
}
