package t3.utils.auth.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.SqlTypeHolder;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.shell.auth.MongoAppController;

/** Runs where the shell (mongosh, installed by .ci/run) is on the PATH. */
class CachingMongoCompleterTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;

    @BeforeEach
    void start() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2).append("item", new Document("name", "pen")));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("city", "Oslo"));
    }

    @AfterEach
    void stop() {
        connection.close();
        server.shutdownNow();
    }

    @Test
    void shellGivesCollectionsAndSampleFields() {
        MongoAppController shell = MongoAppController.forPreferences(connection, "shop");
        assumeTrue(shell != null, "no shell on the PATH");
        CachingMongoCompleter completer = new CachingMongoCompleter(shell);
        List<String> names = ((List<SqlTypeHolder>) completer.getCollectionNames2("db")).stream().map(SqlTypeHolder::getName).sorted()
                .collect(Collectors.toList());
        assertEquals(List.of("customers", "orders"), names);
        Map<String, List<SqlTypeHolder>> fields = TabItem.flatten(completer.getCollectionExpressionSample("db", "orders"));
        assertEquals(List.of("_id", "qty", "item"), fields.get("").stream().map(SqlTypeHolder::getName).collect(Collectors.toList()));
        assertEquals("name", fields.get("item").get(0).getName());
        assertTrue(completer.getServerVersion("db") != null);
    }
}
