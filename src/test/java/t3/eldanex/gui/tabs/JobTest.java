/*
 * Runs map-reduce jobs against a mongo-java-server with a custom backend. The first test calls
 * Job.execute directly with parameters keyed the way the screen's stages collect them. The second
 * goes through the map-reduce screen in the app window, pumping events until the sample-input job
 * fills its model. Each test starts its own server and shuts it down in finally.
 */
package t3.eldanex.gui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import t3.eldanex.gui.AppWindow;
import t3.stubs.StandInBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;

class JobTest {

    @Test
    void mapReduceIntoACollectionReturnsItsTotals() {
        MongoServer server = new MongoServer(new StandInBackend());
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.bind().getPort())) {
            MongoDatabase shop = client.getDatabase("shop");
            for (int i = 1; i <= 6; i++) {
                // Six orders with amount i: odd i (1, 3, 5) are open and even i (2, 4, 6) are
                // paid.
                shop.getCollection("orders").insertOne(new Document("status", i % 2 == 0 ? "paid" : "open").append("amount", i));
            }
            // the parameters as the screen's stages collect them
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("mapReduce", "orders");
            parameters.put("map", "function () { emit(this.status, this.amount); }");
            parameters.put("reduce", "function (key, values) { return Array.sum(values); }");
            parameters.put("finalize", "function (key, total) { return total * factor; }");
            parameters.put("outAction", "replace");
            parameters.put("out", "totals");
            // The amount > 1 filter drops the first order, which leaves 5 inputs and 5 emits.
            parameters.put("query", "{\"amount\": {\"$gt\": 1}}");
            // The scope supplies factor, which the finalize function multiplies by.
            parameters.put("scope", "{\"factor\": 10}");
            Job job = new Job(null, parameters, false);

            List<Document> totals = job.execute(shop);
            // Worked example: open sums 3 + 5 = 8 and paid sums 2 + 4 + 6 = 12. Finalize
            // multiplies these by 10 to give 80.0 and 120.0, and the two keys give two output
            // documents.
            assertEquals(List.of(new Document("_id", "open").append("value", 80.0), new Document("_id", "paid").append("value", 120.0)), totals);
            assertEquals(5, job.inputCount);
            assertEquals(5, job.emitCount);
            assertEquals(2, job.outputCount);
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void finalizeSampleInputShowsTheReducedValuesBeforeFinalize() throws Exception {
        MongoServer server = new MongoServer(new StandInBackend());
        Connection connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        Display display = Display.getDefault();
        AppWindow window = AppWindow.create(display);
        try {
            connection.connect();
            // Four paid orders with amounts 1 to 4.
            for (int i = 1; i <= 4; i++) {
                connection.getDatabase("shop").getCollection("orders").insertOne(new Document("status", "paid").append("amount", i));
            }
            window.open();
            Screen screen = Screen.open(window.getActiveTabManager(), connection, "shop", "orders");
            screen.mapTab.editor.setText("function () { emit(this.status, this.amount); }");
            screen.reduceTab.reduceEditor.setText("function (key, values) { return Array.sum(values); }");
            screen.finalizeTab.editor.setText("function (key, total) { return total * 10; }");

            screen.finalizeTab.sampleInput();
            // The job is read from the data of the selected results tab.
            Job job = (Job) screen.resultsFolder.getSelection().getData();
            long deadline = System.currentTimeMillis() + 10_000;
            // Pumps SWT events for up to 10 seconds until the job's model has documents, sleeping
            // 10 ms whenever no event is waiting.
            while (job.model.getDocuments().isEmpty() && System.currentTimeMillis() < deadline) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // The amounts sum to 10; the result 10.0 rather than 100.0 shows that finalize's
            // multiplication was not applied to the sample.
            assertEquals(List.of(new Document("_id", "paid").append("value", 10.0)), job.model.getDocuments());
        } finally {
            window.getShellInstance().dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
