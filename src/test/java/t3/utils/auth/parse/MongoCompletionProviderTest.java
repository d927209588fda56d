package t3.utils.auth.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.aggregation.pipeline.PipelineStage;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;

class MongoCompletionProviderTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;
    private MongoCompletionProvider provider;

    @BeforeEach
    void start() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        connection.getDatabase("shop").getCollection("orders").insertOne(
                new Document("qty", 2).append("item", new Document("name", "pen").append("price", 3)));
        provider = new MongoCompletionProvider();
        provider.setSchema(new OfflineCompleter(connection, "shop", "orders"));
    }

    @AfterEach
    void stop() {
        provider.dispose();
        connection.close();
        server.shutdownNow();
    }

    private List<String> keysAtEnd(String script) {
        CompletionOutcome outcome = provider.computeCompletionProposals(script, script.length());
        return ((List<CompletionItem>) outcome.getItems()).stream().map(CompletionItem::getKey).collect(Collectors.toList());
    }

    @Test
    void print() {
        for (String s : new String[] {"db.", "db.orders.", "db.orders.find({", "db.orders.find({qty: {$", "db.orders.find({\"item.", "db.orders.find().sort({", "use sh", "db.orders.find({qty: 1, "}) {
            CompletionOutcome o = provider.computeCompletionProposals(s, s.length());
            System.out.println(s + " -> prefix=" + (o == null ? null : o.getPrefix() + " name=" + o.getName() + " " + keysAtEnd(s)));
        }
    }
}
