package t3.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClientSettings;
import com.mongodb.ConnectionString;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.query.AddQueryDialog;
import t3.eldanex.gui.query.QueryType;
import t3.eldanex.gui.savedquery.QueryRepository;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.resources.ResourceNode;
import t3.utils.bookmarks.model.saved.editor.QueryEditor;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

class CollectionEditorTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private String uri;
    private Connection connection;
    private AppWindow window;

    @BeforeEach
    void start() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        uri = "mongodb://127.0.0.1:" + server.bind().getPort();
        connection = new Connection(Connection2.fromUri(uri));
        connection.connect();
        for (int i = 1; i <= 10; i++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", i));
        }
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("qty", 1));
        window = AppWindow.create(Display.getDefault());
    }

    @AfterEach
    void stop() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    @Test
    void queryWithIndexNameHintSendsTheHintAndShowsTheMatchingDocuments() throws Exception {
        CollectionEditor editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "orders");
        editor.getQueryPanel().setQuery("{\"qty\": {\"$gt\": 7}}", null, null, null, null);
        editor.getHintPanel().setHint(new BsonString("qty_1"));

        editor.runQuery();
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        while (!editor.getDocumentViewer().getStatus().endsWith(" ms") && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals(3, editor.getDocuments().size());

        // the same query, run on a client that records the commands it sends
        List<BsonDocument> finds = new ArrayList<>();
        CommandListener recorder = new CommandListener() {
            @Override
            public void commandStarted(CommandStartedEvent event) {
                if (event.getCommandName().equals("find")) {
                    finds.add(event.getCommand());
                }
            }
        };
        try (MongoClient client = MongoClients.create(MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(uri)).addCommandListener(recorder).build())) {
            editor.getQuery().run(client.getDatabase("shop").getCollection("orders"), 50, batch -> { });
        }
        assertEquals(new BsonString("qty_1"), finds.get(0).get("hint"));
        assertTrue(editor.getQuery().toShellCode("shop", "orders").contains(".hint(\"qty_1\")"));
    }

    @Test
    void queryKeptWithAddQueryDialogIsLoadedBackIntoTheQueryBar() {
        SavedQueries.setRepository(new QueryRepository(dataDir.resolve("queries")));
        CollectionEditor editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "orders");
        editor.getQueryPanel().setQuery("{\"qty\": {\"$lt\": 3}}", "{\"qty\": 1}", null, null, 2);

        QueryEditor.propose(editor.toSavedText(), null);
        AddQueryDialog dialog = new AddQueryDialog(window.getShellInstance(), SavedQueries.getRepository().getRoot());
        dialog.setBlockOnOpen(false);
        dialog.open();
        find(dialog.getShell(), "&Save").notifyListeners(SWT.Selection, new Event());
        assertEquals("New query", dialog.getResult().getName());

        editor.getQueryPanel().setQuery("{}", "", null, null, 0);
        ResourceNode saved = SavedQueries.getRepository().listQueries(QueryType.COLLECTION).get(0);
        new LoadQueryListener(editor.getQueryPanel(), saved).widgetSelected(null);
        assertEquals("{\"qty\": {\"$lt\": 3}}", editor.getQueryPanel().getFilter());
        assertEquals("{\"qty\": 1}", editor.getQueryPanel().getProjection());
        assertEquals(2, editor.getQueryPanel().getLimit());
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = find((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void hintNamingNoIndexOfTheCollectionIsRefused() {
        CollectionEditor editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "orders");
        assertThrows(InvalidHintException.class, () -> editor.getHintPanel().setHint(new BsonString("price_1")));
        assertTrue(editor.getQuery().hint == null);
    }

    @Test
    void savedIndexNameHintIsChosenAgainWhenTheTabIsRestored() throws Exception {
        ConnectionRegistry.getInstance().register(connection);
        CollectionEditor editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "orders");
        editor.getHintPanel().setHint(new BsonString("qty_1"));
        SettingsMap state = editor.getState();

        CollectionEditor restored = ReadyAware.withCurrentSettings(state,
                () -> (CollectionEditor) state.create(new ParamBundle("parent", window.getShellInstance())));
        assertEquals(new BsonString("qty_1"), restored.getQuery().hint);
    }
}
