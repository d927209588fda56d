/*
 * Exercises the connection tree of an AppWindow against a MongoServer built on StandInBackend. The
 * tests open and rename a view, rename a collection, hide and unhide an index, and check the error
 * shown when the server refuses to hide an unknown index. Dialog answers are scheduled as timers
 * before the action that opens the dialog, so they fire from the event loop while it shows.
 * Results are awaited by pumping SWT events against a ten-second deadline. Setup inserts into
 * shop.orders and refreshes the connection before adding it to the tree, so the shop node exists
 * when it is looked up.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.CollectionEditor;
import t3.eldanex.gui.CollectionTabs;
import t3.stubs.StandInBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.IndexNode;
import t3.utils.tree.IndexInfo;
import t3.utils.tree.ViewNode;

class ConnectionStoreTest {

    @TempDir
    Path dataDir;

    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private Database shop;
    /**
     * All widget work and event pumping in these tests runs on this one default display.
     */
    private final Display display = Display.getDefault();

    @BeforeEach
    void openConnectionInTree() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new StandInBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));
        connection.refresh();
        window = AppWindow.create(display);
        ConnectionRegistry.getInstance().register(connection);
        window.getConnectionStore().getTree().addConnection(connection);
        // The first connection node is the one just added, and its shop child is the database node
        // under which tests build collection and index nodes.
        shop = window.getConnectionStore().getTree().getConnectionNodes().get(0).getChild("shop");
    }

    @AfterEach
    void close() {
        while (display.readAndDispatch()) {
            // runs what the test left queued (e.g. the tree's refresh after a hidden index) before the window goes
        }
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails as soon as the deadline passes, and sleeps 10 ms only when no event was waiting to
        // be dispatched.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /** Runs the action on the dialog of that title as soon as it shows. */
    private void onDialog(String title, Consumer<Shell> action) {
        // Every 50 ms it looks for a visible shell with exactly this title. If none is found, the
        // runnable reschedules itself, so it keeps polling until the dialog appears and then runs
        // the action once.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    if (title.equals(s.getText()) && s.isVisible()) {
                        action.accept(s);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /**
     * Depth-first search that returns the first control of the given type. When text is given,
     * only a Button with that label can match, because any other control is compared against null.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && (text == null || text.equals(c instanceof Button b ? b.getText() : null))) {
                return type.cast(c);
            }
            if (c instanceof Composite child) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types the value into the dialog's first Text and presses its OK button.
     */
    private void answer(String title, String value) {
        onDialog(title, s -> {
            find(s, Text.class, null).setText(value);
            find(s, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
        });
    }

    private ArrayList<String> collectionNames() {
        return connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
    }

    @Test
    void viewsFolderListsAViewThatOpensWithItsPipelinesDocumentsAndIsRenamed() throws Exception {
        // The second document, with a = 2, is the only one the view's $match on a > 1 selects.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 2));
        List<Document> pipeline = List.of(new Document("$match", new Document("a", new Document("$gt", 1))));
        connection.getDatabase("shop").createView("recent", "orders", pipeline);
        // The collection names are reloaded and the views folder is loaded, so the new view is the
        // folder's first child.
        connection.loadCollectionNames("shop", true, null, false);
        shop.getViewsNode().load();
        ViewNode view = (ViewNode) shop.getViewsNode().getChildren().get(0);
        assertEquals("orders", view.getInfo().viewOn);

        CollectionEditor editor = CollectionTabs.INSTANCE.open(view.getConnection(), "shop", view.getName());
        // The viewer's status ends in " ms" once a query has finished, which signals both the
        // first load and the later rerun.
        waitFor(() -> editor.getDocumentViewer().getStatus().endsWith(" ms"));
        assertEquals(List.of(2), editor.getDocuments().stream().map(d -> d.get("a")).toList());

        // The answer is scheduled before renameView opens the Rename View dialog.
        answer("Rename View", "latest");
        ViewRenamer.renameView(window, view);
        waitFor(() -> view.getName().equals("latest"));
        assertTrue(collectionNames().contains("latest"));
        assertFalse(collectionNames().contains("recent"));
        Document renamed = connection.getDatabase("shop").listCollections().filter(new Document("name", "latest")).first();
        // The renamed view must keep its source collection and pipeline, read from the server's
        // collection options.
        assertEquals(new Document("viewOn", "orders").append("pipeline", pipeline), renamed.get("options"));
        // the view's open tab now reads and queries the new name
        assertEquals("latest", editor.getCollectionName());
        editor.runQuery();
        waitFor(() -> editor.getDocumentViewer().getStatus().endsWith(" ms"));
        assertEquals(List.of(2), editor.getDocuments().stream().map(d -> d.get("a")).toList());
    }

    @Test
    void renameCollectionRenamesTheNode() throws Exception {
        // The node is built directly under the tree's collections folder rather than looked up in
        // the tree.
        CollectionNode orders = new CollectionNode("orders", shop.getCollectionsNode());
        answer("Rename Collection", "sales");
        window.getConnectionStore().renameCollection(orders);
        waitFor(() -> orders.getName().equals("sales"));
        assertTrue(collectionNames().contains("sales"));
    }

    @Test
    void hiddenIndexShowsHiddenAfterARefreshAndUnhides() throws Exception {
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("a", 1));
        CollectionNode orders = new CollectionNode("orders", shop.getCollectionsNode());
        IndexNode index = new IndexNode(new IndexInfo("a_1"), orders.getIndexesNode());
        // Hides and then unhides the same index, waiting each time for the node to show the new
        // state.
        for (boolean hidden : new boolean[] {true, false}) {
            window.getConnectionStore().setIndexHidden(index, hidden);
            waitFor(() -> index.isHidden() == hidden);
            // the tree's refresh reads the indexes from the server again
            connection.invalidate("shop");
            connection.getIndexNames("shop", "orders", false);
            // get(1) takes the second of the two indexes on orders, the _id index and a_1. A node
            // built from this fresh read must report the same hidden state.
            IndexInfo read = connection.getIndexes("shop", "orders", false).get(1);
            assertEquals(hidden, new IndexNode(read, orders.getIndexesNode()).isHidden());
        }
    }

    @Test
    void hidingAnIndexTheServerDoesNotKnowShowsItsRefusal() throws Exception {
        CollectionNode orders = new CollectionNode("orders", shop.getCollectionsNode());
        // b_1 was never created, so the server refuses to hide it.
        IndexNode index = new IndexNode(new IndexInfo("b_1"), orders.getIndexesNode());
        AtomicReference<String> error = new AtomicReference<>();
        // The Error dialog's label text is captured and the dialog closed, so setIndexHidden can
        // return.
        onDialog("Error", s -> {
            error.set(collectLabels(s));
            s.close();
        });
        window.getConnectionStore().setIndexHidden(index, true);
        waitFor(() -> error.get() != null);
        assertTrue(error.get().contains("IndexNotFound"), error.get());
        // The refusal leaves the node's hidden flag unchanged.
        assertFalse(index.isHidden());
    }

    /**
     * Joins the text of every Label below the composite in depth-first order, without separators.
     */
    private static String collectLabels(Composite parent) {
        StringBuilder b = new StringBuilder();
        for (Control c : parent.getChildren()) {
            if (c instanceof Label l) {
                b.append(l.getText());
            } else if (c instanceof Composite child) {
                b.append(collectLabels(child));
            }
        }
        return b.toString();
    }
}
