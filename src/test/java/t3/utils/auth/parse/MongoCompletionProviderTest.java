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

    private List<String> keys(String script, int offset) {
        CompletionOutcome outcome = provider.computeCompletionProposals(script, offset);
        return ((List<CompletionItem>) outcome.getItems()).stream().map(CompletionItem::getKey).collect(Collectors.toList());
    }

    private List<String> keysAtEnd(String script) {
        return keys(script, script.length());
    }

    @Test
    void collectionsAfterDbAndMethodsAfterACollection() {
        List<String> afterDb = keysAtEnd("db.");
        assertTrue(afterDb.containsAll(List.of("orders", "getCollection", "getSiblingDB")), afterDb.toString());
        List<String> afterCollection = keysAtEnd("var n = 1;\ndb.orders.");
        assertTrue(afterCollection.containsAll(List.of("find", "aggregate", "countDocuments")), afterCollection.toString());
        assertFalse(afterCollection.contains("orders"));
        List<String> afterVariable = keysAtEnd("var c = \"orders\";\ndb.getCollection(c).");
        assertTrue(afterVariable.contains("find"), afterVariable.toString());
        List<String> afterCursor = keysAtEnd("db.getCollection(\"orders\").find().");
        assertTrue(afterCursor.containsAll(List.of("sort", "limit", "toArray")), afterCursor.toString());
    }

    @Test
    void fieldNamesInsideAFilterAndOperatorsAfterDollar() {
        List<String> keys = keysAtEnd("db.orders.find({qty: 1, ");
        assertTrue(keys.containsAll(List.of("qty", "item", "_id", "$and", "$or")), keys.toString());
        List<String> sorted = keysAtEnd("db.orders.find().sort({");
        assertTrue(sorted.containsAll(List.of("qty", "item")), sorted.toString());
        assertFalse(sorted.contains("$and"));

        String nested = "db.orders.find({\"item.\"})";
        CompletionOutcome outcome = provider.computeCompletionProposals(nested, nested.indexOf("item.") + 5);
        List<CompletionItem> items = (List<CompletionItem>) outcome.getItems();
        CompletionItem name = items.stream().filter(i -> i.getKey().equals("name")).findFirst().orElseThrow();
        assertEquals("item.name", name.getText());
        assertFalse(items.stream().anyMatch(i -> i.getKey().equals("qty")));

        String operator = "db.orders.find({qty: {$";
        assertEquals("$", provider.computeCompletionProposals(operator, operator.length()).getPrefix());
        assertTrue(keysAtEnd(operator).contains("$gte"));
    }

    @Test
    void shellCommandsOfferTheDatabases() {
        CompletionOutcome outcome = provider.computeCompletionProposals("use sh", 6);
        assertEquals("use sh", outcome.getPrefix());
        assertTrue(keysAtEnd("use sh").contains("use shop"));
    }

    @Test
    void pipelineStagesGiveTheFieldsOfTheStagesBefore() {
        PipelineStage group = stage("$group", "{_id: \"$qty\", total: {$sum: 1}}", true);
        PipelineStage disabled = stage("$project", "{hidden: 1}", false);
        PipelineFieldCompleter completer = new PipelineFieldCompleter(() -> new Pair<>(2, List.of(group, disabled, stage("$sort", "{}", true))),
                () -> "shop", () -> "orders");
        completer.setSchema(new OfflineCompleter(connection, "shop", "orders"));
        provider = completer;
        List<String> key = keysAtEnd("db.getCollection(\"orders\").aggregate([{$sort: {");
        assertTrue(key.containsAll(List.of("_id", "total")), key.toString());
        assertFalse(key.contains("qty"));
        assertFalse(key.contains("hidden"));
        List<String> value = keysAtEnd("db.getCollection(\"orders\").aggregate([{$project: {x: ");
        assertTrue(value.containsAll(List.of("$total", "total")), value.toString());
        assertFalse(value.contains("$qty"));

        completer = new PipelineFieldCompleter(() -> new Pair<>(0, List.of()), () -> "shop", () -> "orders");
        completer.setSchema(new OfflineCompleter(connection, "shop", "orders"));
        provider = completer;
        assertTrue(keysAtEnd("db.getCollection(\"orders\").aggregate([{$project: {x: ").containsAll(List.of("$qty", "$item")));
    }

    private static PipelineStage stage(String operator, String body, boolean enabled) {
        return new PipelineStage() {
            @Override
            public String getOperator() {
                return operator;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public String getBody() {
                return body;
            }
        };
    }
}
