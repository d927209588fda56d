/*
 * Copies the indexes of shop.orders to shop.archive on an in-memory MongoDB server through
 * IndexCopier. It pumps SWT events until the ProgressReporter's status bar leaves the INFO kind,
 * then checks the reported message and the indexes that archive now has. The window, connection
 * and server are released in finally, whatever the outcome.
 */
package t3.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.index.MessageKind;
import t3.eldanex.gui.index.ProgressReporter;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.tree.NodeLocation;

class IndexCopyTaskTest {

    @Test
    void copiedIndexesKeepTheirOptionsAndTheReporterSaysSo(@TempDir Path dataDir) {
        System.setProperty("app.data.dir", dataDir.toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        Display display = Display.getDefault();
        AppWindow window = AppWindow.create(display);
        try {
            MongoCollection<Document> source = connection.getDatabase("shop").getCollection("orders");
            source.insertOne(new Document("a", 1).append("b", 2));
            source.createIndex(new Document("a", 1));
            // The second index has its own name and the unique option, and the copy must carry
            // both over.
            source.createIndex(new Document("b", -1), new IndexOptions().unique(true).name("b_unique"));
            // Inserting into archive creates the target collection before the copy starts.
            connection.getDatabase("shop").getCollection("archive").insertOne(new Document("a", 5));
            window.getConnectionStore().getTree().addConnection(connection);

            ProgressReporter reporter = new ProgressReporter(window.getShellInstance(), SWT.NONE);
            List<Document> indexes = IndexCopier.copyableIndexes(source);
            IndexCopier.start(window, reporter, connection, new NodeLocation(connection.getName(), "shop", "orders"),
                    "shop", "archive", indexes);
            long end = System.currentTimeMillis() + 5000;
            // Waits at most five seconds; a timeout fails nothing here, so the message assertion
            // below is what reports it.
            while (reporter.getStatusBar().getKind() == MessageKind.INFO && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

            assertEquals("Copied indexes successfully", reporter.getStatusBar().getMessage());
            List<Document> copied = connection.getDatabase("shop").getCollection("archive").listIndexes().into(new java.util.ArrayList<>());
            // Indexes are listed in creation order: the default _id_, then a_1 named from key a
            // ascending, then b_unique, so index 2 is the one whose unique flag is checked.
            assertEquals(List.of("_id_", "a_1", "b_unique"), copied.stream().map(i -> i.getString("name")).collect(Collectors.toList()));
            assertTrue(copied.get(2).getBoolean("unique", false));
        } finally {
            window.getShellInstance().dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
