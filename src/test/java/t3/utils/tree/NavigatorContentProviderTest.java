/*
 * Builds a navigator tree for a connection to an in-memory MongoDB server and checks what
 * NavigatorContentProvider shows at each level. The levels are databases, the Collections, System
 * and Views groups, and a collection's indexes and statistics nodes; selecting an item by name is
 * also checked. Several nodes fill in through a background load, so the test pumps the SWT event
 * loop with waitFor until each is ready. Node names carry counts that appear only once loading
 * ends.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;

class NavigatorContentProviderTest {

    /**
     * Dispatches pending UI events until the condition holds, sleeping 10 ms whenever none is
     * waiting, and fails after 10 seconds; it must run on the display's thread, because
     * readAndDispatch works only there.
     */
    static void waitFor(Display display, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    void connectionShowsDatabasesCollectionsIndexesAndStats() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection c = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            c.connect();
            c.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));
            // The index on a adds a second index beside the default _id_ one, which makes the
            // count of 2 below.
            c.getDatabase("shop").getCollection("orders").createIndex(new Document("a", 1));
            c.refresh();
            TreeViewer viewer = new TreeViewer(shell);
            // The flags are combined with bitwise OR to choose which kinds of node appear.
            NavigatorContentProvider provider = new NavigatorContentProvider(viewer,
                    NavigatorContentProvider.SHOW_ITEMS | NavigatorContentProvider.SHOW_COLLECTIONS | NavigatorContentProvider.SHOW_VIEWS);
            viewer.setContentProvider(provider);
            ConnectionNode node = ConnectionNode.create(c);
            viewer.setInput(new ArrayList<>(List.of(node)));

            assertEquals(List.of("shop"), Arrays.stream(provider.getChildren(node)).map(Object::toString).toList());
            Database db = node.getChild("shop");
            // The group nodes are returned at once, before their contents have loaded.
            assertEquals(List.of("Collections", "System", "Views"), Arrays.stream(provider.getChildren(db)).map(Object::toString).toList());
            waitFor(display, db::isCollectionsLoaded);
            // The count in each name appears only after loading: one collection and no views.
            assertEquals("Collections (1)", db.getCollectionsNode().getName());
            assertEquals("Views (0)", db.getViewsNode().getName());

            CollectionNode orders = (CollectionNode) provider.getChildren(db.getCollectionsNode())[0];
            assertEquals("orders", orders.getName());
            Object[] items = provider.getChildren(orders);
            // Under a collection, the first child is the indexes node and the second the
            // statistics node.
            IndexesNode indexes = (IndexesNode) items[0];
            StatsNode stats = (StatsNode) items[1];
            waitFor(display, () -> indexes.getChildCount() == 2);
            assertEquals(List.of("_id_", "a_1"), Arrays.stream(provider.getChildren(indexes)).map(Object::toString).toList());
            assertEquals("Indexes (2)", indexes.getName());
            // The name ends in (...) while the statistics are still loading.
            waitFor(display, () -> !stats.getName().endsWith("(...)"));
            assertEquals("Statistics: 1 documents, 29 B", stats.getName());

            // The views node is reset first, so the check below shows that selectItem loads it
            // again.
            db.getViewsNode().reset();
            provider.selectItem(c, "shop", "orders");
            assertTrue(db.isViewsLoaded(), "selecting an item loads the views");
            // selectItem also selects the collection node in the viewer.
            assertEquals(orders, viewer.getStructuredSelection().getFirstElement());
        } finally {
            // The shell, connection and server are released even when an assertion fails.
            shell.dispose();
            c.close();
            server.shutdownNow();
        }
    }
}
