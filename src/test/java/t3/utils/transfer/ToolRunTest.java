/*
 * Runs a database dump and a restore end to end on an in-memory MongoDB server. The mongodump and
 * mongorestore commands are set, through system properties, to launch a Java class in a new JVM on
 * the test class path. Dump progress is read from the Operation tree an ExportUnit fills, with one
 * child per collection. DumpRestore.start works in the background and is polled until it finishes.
 * A second test checks that a failing restore drops what it was writing.
 */
package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.export.ExportFormat;
import app.utils.export.ExportSettings;
import app.utils.tree.Operations;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.export.units.ExportUnit;
import t3.utils.tree.Operation;

/** The dump and restore tools run as the stand-in program of stubs/, named by the tools' settings. */
class ToolRunTest {

    @TempDir
    Path dir;
    private MongoServer server;
    private Connection connection;

    @BeforeEach
    void start() {
        // Each test gets its own data directory under its temporary folder.
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        // The command is this JVM's java binary with the full class path, so the launched process
        // can load the test classes; the tool name follows as its argument.
        String java = Path.of(System.getProperty("java.home"), "bin", "java") + " -cp " + System.getProperty("java.class.path");
        System.setProperty("app.tools.mongodump", java + " t3.stubs.ToolStandIn mongodump");
        System.setProperty("app.tools.mongorestore", java + " t3.stubs.ToolStandIn mongorestore");
        // A new server per test keeps one test's collections out of the other.
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        // 1500 orders plus one customer give the counts the assertions expect.
        for (int i = 1; i <= 1500; i++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i));
        }
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ann"));
    }

    @AfterEach
    void stop() {
        connection.close();
        server.shutdownNow();
    }

    private static void await(Operation operation) throws InterruptedException {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, and returns quietly on
        // timeout, leaving the state assertion to report it.
        for (int i = 0; i < 300 && !operation.isFinished(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void dumpedDatabaseIsRestoredIntoAnotherWithProgressPerCollection() throws Exception {
        ExportUnit unit = ExportUnit.forDatabase(connection, "shop", ExportSettings.load());
        unit.setFormat(ExportFormat.BSON_FOLDER);
        unit.setTarget(dir.resolve("dump").toString());
        Operation dump = new Operation("dump");
        // The dump's state is asserted as soon as run returns, with no waiting.
        unit.run(dump);
        assertEquals(Operation.State.FINISHED, dump.getState(), dump.getStatus());
        // Children follow collection name order, customers before orders.
        assertEquals(List.of("shop.customers", "shop.orders"), dump.getChildren().stream().map(n -> ((Operation) n).getName()).toList());
        Operation orders = (Operation) dump.getChildren().get(1);
        assertEquals(Operation.State.FINISHED, orders.getState());
        assertTrue(orders.getMessages().stream().anyMatch(m -> m.endsWith("done dumping shop.orders (1500 documents)")), orders.getMessages().toString());
        // More than 15,000 bytes shows the orders were actually written out.
        assertTrue(Files.size(dir.resolve("dump/shop/orders.bson")) > 1500 * 10);

        // A stale document already in copy.orders; the count of 1500 afterwards shows it does not
        // survive the restore.
        connection.getDatabase("copy").getCollection("orders").insertOne(new Document("_id", "stale"));
        Operation restore = DumpRestore.start(new Operations(), connection, "copy", dir.resolve("dump/shop"), false);
        await(restore);
        assertEquals(Operation.State.FINISHED, restore.getState(), restore.getStatus());
        assertEquals(1500, connection.getDatabase("copy").getCollection("orders").countDocuments());
        // 1501 is the 1500 orders plus the one customer, and this total is written without a
        // thousands separator.
        assertTrue(restore.getMessages().stream().anyMatch(m -> m.endsWith("1501 document(s) restored successfully. 0 document(s) failed to restore.")));
        // The per-collection message groups thousands with a comma.
        assertTrue(((Operation) restore.getChildren().get(1)).getMessages().stream()
                .anyMatch(m -> m.endsWith("finished restoring copy.orders (1,500 documents, 0 failures)")));
    }

    @Test
    void failedRestoreFailsItsCollectionsAndDropsWhatWasWritten() throws Exception {
        Files.createDirectories(dir.resolve("bad"));
        // These few bytes are expected to make the restore of orders fail.
        Files.write(dir.resolve("bad/orders.bson"), new byte[] { 9, 0, 0, 0, 1, 2 });
        // This document is placed before the failing restore and must be gone with the collection
        // afterwards.
        connection.getDatabase("copy").getCollection("orders").insertOne(new Document("_id", "kept?"));
        Operation restore = DumpRestore.start(new Operations(), connection, "copy", dir.resolve("bad"), true);
        await(restore);
        // A further pause after the operation finishes gives the cleanup after the failure time to
        // end before the collection list is read.
        Thread.sleep(300);
        assertEquals(Operation.State.FAILED, restore.getState());
        Operation orders = (Operation) restore.getChildren().get(0);
        assertEquals(Operation.State.FAILED, orders.getState());
        assertTrue(orders.getMessages().stream().anyMatch(m -> m.contains("copy.orders was dropped")), orders.getMessages().toString());
        assertFalse(connection.getDatabase("copy").listCollectionNames().into(new ArrayList<>()).contains("orders"));
    }
}
