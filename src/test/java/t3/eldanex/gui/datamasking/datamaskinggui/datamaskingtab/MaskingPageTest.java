package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.state.ParamBundle;

class MaskingPageTest {

    @Test
    void debug(@TempDir Path dataDir) {
        System.setProperty("app.data.dir", dataDir.toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        Connection connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        Display display = Display.getDefault();
        AppWindow window = AppWindow.create(display);
        try {
            window.open();
            t3.utils.connman.ConnectionRegistry.getInstance().register(connection);
            connection.getDatabase("shop").getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("age", 31).append("address", new Document("city", "Paris").append("zip", "1000")).append("tags", List.of("a", "b")),
                    new Document("_id", 2).append("name", "Bob").append("age", 42)));
            DataMaskingTabPlugin state = new DataMaskingTabPlugin();
            state.put("connectionId", connection.getId().toString());
            state.put("databaseName", "shop");
            state.put("collectionName", "people");
            TabManager tabs = window.getActiveTabManager();
            TabFolderEx folder = tabs.getActiveFolder();
            ManagedTabItem item = tabs.addItemAtEnd(folder);
            MaskingPage page = (MaskingPage) state.createReadyAware(new ParamBundle("parent", folder, "tabItem", item));
            item.setControl(page);
            System.out.println("samples fields " + page.fields().getChildren().size());
            System.out.println("paths " + page.fieldPaths());
            assertEquals(5, page.fields().getChildren().size());
        } finally {
            window.getShellInstance().dispose();
            connection.close();
            server.shutdownNow();
        }
    }
}
