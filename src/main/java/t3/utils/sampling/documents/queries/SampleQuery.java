/*
 * When called, reads up to limit documents of one collection with no filter, sort or projection,
 * in the order the server returns them, and returns them as a new list.
 */
package t3.utils.sampling.documents.queries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bson.Document;

import t3.utils.connman.Connection;

/** The first documents of a collection, for the preview of its import. */
public class SampleQuery implements Callable<List<Document>> {

    private final Connection connection;
    private final String database;
    private final String collection;
    private final int limit;

    public SampleQuery(Connection connection, String database, String collection, int limit) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.limit = limit;
    }

    @Override
    public List<Document> call() {
        // Each call runs a new query. A limit of zero means no limit to the driver, so it reads
        // the whole collection.
        return connection.getDatabase(database).getCollection(collection).find().limit(limit).into(new ArrayList<>());
    }
}
