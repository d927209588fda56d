package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.explain.stage.CollScanStats;
import t3.utils.explain.stage.FetchStage;
import t3.utils.explain.stage.IndexScanStage;
import t3.utils.explain.stage.LimitStage;
import t3.utils.explain.stage.MatchStage;
import t3.utils.explain.stage.step.MatchExplain;

class ExplainContextTest {

    /** executionStats of a real server for find({qty: {$gt: 5}, status: "A"}).limit(2) using index qty_1 */
    private static final String INDEXED = "{\"executionStats\": {\"nReturned\": 2, \"executionStages\": {\"stage\": \"LIMIT\", \"nReturned\": 2,"
            + " \"limitAmount\": 2, \"inputStage\": {\"stage\": \"FETCH\", \"filter\": {\"status\": {\"$eq\": \"A\"}}, \"nReturned\": 2, \"docsExamined\": 3,"
            + " \"inputStage\": {\"stage\": \"IXSCAN\", \"indexName\": \"qty_1\", \"direction\": \"forward\", \"keysExamined\": 3}}}}}";

    @Test
    void explainOutputBecomesStageTreeWithServerStatistics() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            for (int i = 0; i < 4; i++) client.getDatabase("shop").getCollection("items").insertOne(new Document("qty", i).append("status", "A"));
            Document find = Explainer.findCommand("items", new Document("qty", new Document("$gt", 5)), null, null, 0, 2);
            // the stand-in has no explain command: its refusal reaches the caller
            MongoCommandException refused = assertThrows(MongoCommandException.class, () -> Explainer.explain(client, "shop", find));
            assertEquals(59, refused.getErrorCode());

            ExplainContext context = new ExplainContext("shop", "items", StatsSource.of(client), null);
            ExplainNode limit = context.read(Document.parse(INDEXED));
            assertInstanceOf(LimitStage.class, limit);
            ExplainNode fetch = limit.getInputs().get(0);
            ExplainNode ixscan = fetch.getInputs().get(0);
            assertInstanceOf(IndexScanStage.class, ixscan);
            assertEquals("IXSCAN.qty_1", ((IndexScanStage) ixscan).getDisplayName());
            assertEquals(3, ixscan.getKeysExamined());
            List<?> fetchStages = fetch.getStages();
            assertEquals(1, fetchStages.size());
            assertInstanceOf(FetchStage.class, fetchStages.get(0));

            Document scan = new Document("stage", "COLLSCAN").append("filter", new Document("status", "A")).append("docsExamined", 4).append("direction", "backward");
            CollScanStats collscan = (CollScanStats) context.read(new Document("queryPlanner", new Document("winningPlan", scan)));
            Number avg = (Number) client.getDatabase("shop").runCommand(new Document("collStats", "items")).get("avgObjSize");
            assertEquals(4 * avg.longValue(), collscan.getEstimatedBytes());
            List<?> stages = collscan.getStages();
            assertInstanceOf(MatchStage.class, stages.get(0));
            MatchExplain filter = (MatchExplain) ((MatchStage) stages.get(0)).getStages().get(0);
            assertEquals(new Document("status", "A"), filter.getFilter());
        } finally {
            server.shutdown();
        }
    }
}
