package t3.utils.explain;

import com.mongodb.client.MongoClient;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.json.DocumentConverter;
import utils.document.DocumentRoot;

/**
 * Where explain stages get collection statistics for their size estimates.
 */
@FunctionalInterface
public interface StatsSource {

    /** @return the statistics and the milliseconds they took, or null if they cannot be read */
    Pair<DocumentRoot, Long> fetchStats(String database, String collection, int timeoutMillis);

    /** Statistics from the server's collStats command. */
    static StatsSource of(MongoClient client) {
        return (database, collection, timeoutMillis) -> {
            // The time covers the round trip to the server, not only its work.
            long start = System.currentTimeMillis();
            try {
                Document stats = client.getDatabase(database)
                        .runCommand(new Document("collStats", collection).append("maxTimeMS", timeoutMillis));
                return new Pair<>(DocumentConverter.fromDocument(stats), System.currentTimeMillis() - start);
            } catch (RuntimeException e) {
                Logger.debug(e, "no statistics for {}.{}", database, collection);
                // Any runtime failure gives null and is logged only at debug level.
                return null;
            }
        };
    }
}
