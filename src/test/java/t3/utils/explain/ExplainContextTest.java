/*
 * Runs find and aggregate commands against an in-process MongoServer and checks how Explainer
 * turns the explain output into a tree of ExplainNode stages with their counts. Ten documents with
 * qty 0 to 9 and alternating status, plus an index on qty, give three plans: an index scan under a
 * fetch and a limit, a collection scan with a match stage, and a group above an indexed match. The
 * client closes before the finally block shuts the server down.
 */
package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.StandInBackend;
import t3.utils.explain.stage.CollScanStats;
import t3.utils.explain.stage.FetchStage;
import t3.utils.explain.stage.GroupStage;
import t3.utils.explain.stage.IndexScanStage;
import t3.utils.explain.stage.LimitStage;
import t3.utils.explain.stage.MatchStage;
import t3.utils.explain.stage.step.MatchExplain;

class ExplainContextTest {

    @Test
    void serversPlanBecomesStageTreeWithItsStatistics() {
        MongoServer server = new MongoServer(new StandInBackend());
        // bind() starts the server on a free local port, which goes into the client URI.
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.bind().getPort())) {
            MongoDatabase shop = client.getDatabase("shop");
            for (int i = 0; i < 10; i++) {
                // Even qty values get status A, so the ten documents split into five A and five B.
                shop.getCollection("items").insertOne(new Document("qty", i).append("status", i % 2 == 0 ? "A" : "B"));
            }
            shop.getCollection("items").createIndex(new Document("qty", 1));

            // an indexed field in the filter: the index is scanned until the limit is reached (qty 6, 7 and 8)
            Document find = Explainer.findCommand("items", Document.parse("{qty: {$gt: 5}, status: 'A'}"), null, null, 0, 2);
            ExplainNode limit = Explainer.explain(client, "shop", find);
            assertInstanceOf(LimitStage.class, limit);
            ExplainNode fetch = limit.getInputs().get(0);
            assertInstanceOf(FetchStage.class, fetch);
            // Of the scanned qty 6, 7 and 8 only 6 and 8 have status A, so the fetch returns 2
            // while the index scan examines 3 keys.
            assertEquals(2, fetch.getReturned());
            // status has no index, so it stays as the fetch's own filter rather than an index
            // bound.
            assertEquals(new Document("status", "A"), new MatchExplain(fetch).getFilter());
            IndexScanStage ixscan = (IndexScanStage) fetch.getInputs().get(0);
            // The display name joins the stage type and the index name.
            assertEquals("IXSCAN.qty_1", ixscan.getDisplayName());
            assertEquals(3, ixscan.getKeysExamined());

            // no index on the field: a collection scan, its size estimate from the collection's statistics
            CollScanStats collscan = (CollScanStats) Explainer.explain(client, "shop",
                    Explainer.findCommand("items", new Document("status", "B"), null, null, 0, 0));
            assertEquals(10, collscan.getDocsExamined());
            assertEquals(5, collscan.getReturned());
            Number avg = (Number) shop.runCommand(new Document("collStats", "items")).get("avgObjSize");
            // The estimate is documents examined times the average object size from collStats: 10
            // × avgObjSize.
            assertEquals(10 * avg.longValue(), collscan.getEstimatedBytes());
            MatchStage match = (MatchStage) collscan.getStages().get(0);
            assertEquals(new Document("status", "B"), ((MatchExplain) match.getStages().get(0)).getFilter());

            // an aggregation: the stages after the query read from its plan
            ExplainNode group = Explainer.explain(client, "shop", Explainer.aggregateCommand("items", List.of(
                    Document.parse("{$match: {qty: {$lt: 4}}}"), Document.parse("{$group: {_id: '$status'}}"))));
            assertInstanceOf(GroupStage.class, group);
            // qty below 4 matches 0 to 3, with statuses A, B, A, B, so two groups come out and the
            // index scan two levels down examines 4 keys.
            assertEquals(2, group.getReturned());
            assertEquals(4, group.getInputs().get(0).getInputs().get(0).getKeysExamined());
        } finally {
            server.shutdownNow();
        }
    }
}
