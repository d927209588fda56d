package t3.utils.explain;

import java.util.List;

import com.mongodb.client.MongoClient;

import org.bson.Document;

/**
 * Asks the server how it runs a find or an aggregation and reads the answer into stage nodes.
 */
public final class Explainer {
    private Explainer() {}

    /** The explain command for a find; null parts and zero skip or limit are left out. */
    public static Document findCommand(String collection, Document filter, Document projection, Document sort, int skip, int limit) {
        // A missing filter is sent as {}, which matches every document.
        Document find = new Document("find", collection).append("filter", filter == null ? new Document() : filter);
        if (projection != null && !projection.isEmpty()) find.append("projection", projection);
        if (sort != null && !sort.isEmpty()) find.append("sort", sort);
        // Zero or negative skip and limit are left out.
        if (skip > 0) find.append("skip", skip);
        if (limit > 0) find.append("limit", limit);
        return find;
    }

    public static Document aggregateCommand(String collection, List<Document> pipeline) {
        // The aggregate command takes a cursor document; an empty one leaves the batch size to the
        // server.
        return new Document("aggregate", collection).append("pipeline", pipeline).append("cursor", new Document());
    }

    /**
     * Runs the command under explain with execution statistics and returns the plan's root stage.
     * Server errors (e.g. a server without the explain command) reach the caller.
     */
    public static ExplainNode explain(MongoClient client, String database, Document command) {
        // The collection comes from "find", else from "aggregate". For any other command it is
        // null.
        String collection = command.containsKey("find") ? command.getString("find") : command.getString("aggregate");
        Document output = client.getDatabase(database)
                .runCommand(new Document("explain", command).append("verbosity", "executionStats"));
        // With no cached statistics, stages read them from the server through the source.
        return new ExplainContext(database, collection, StatsSource.of(client), null).read(output);
    }
}
