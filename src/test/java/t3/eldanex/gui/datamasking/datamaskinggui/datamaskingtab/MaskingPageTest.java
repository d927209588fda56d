/*
 * Opens the data masking tab inside a full AppWindow connected to an in-memory MongoServer. It
 * checks that a tab's fields, maskings and active flags survive a save and restore, and that
 * writing a masked copy fills the target collection. open sets app.data.dir to a temporary folder,
 * registers the Connection with ConnectionRegistry, opens the window and seeds shop.people with
 * two documents. close disposes the window before closing the connection and the server. Pages are
 * built through createReadyAware with the active tab folder as parent.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.fieldtree.nodes.FieldNode;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import utils.document.FieldType;

/** The masking tab, opened behind the licence check as the program does once a licence allows it. */
class MaskingPageTest {

    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private MongoCollection<Document> people;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        // Set before the server, connection and window are created, so any code that reads
        // app.data.dir during this test sees a fresh empty folder.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        // newPage passes only this connection's id, so the connection is registered before any
        // page is created.
        ConnectionRegistry.getInstance().register(connection);
        window = AppWindow.create(Display.getDefault());
        window.open();
        people = connection.getDatabase("shop").getCollection("people");
        people.insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("mail", "ann@x.org"),
                new Document("_id", 2).append("name", "Bob").append("mail", "bob@x.org")));
    }

    @AfterEach
    void close() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    /**
     * The parent comes from the "parent" entry of the ParamBundle, and the result is cast to
     * MaskingPage.
     */
    private MaskingPage create(DataMaskingTabPlugin state) {
        TabFolderEx folder = window.getActiveTabManager().getActiveFolder();
        return (MaskingPage) state.createReadyAware(new ParamBundle("parent", folder));
    }

    private MaskingPage newPage() {
        DataMaskingTabPlugin state = new DataMaskingTabPlugin();
        // A new tab is described only by connection id, database name and collection name, stored
        // in the plugin state.
        state.put("connectionId", connection.getId().toString());
        state.put("databaseName", "shop");
        state.put("collectionName", "people");
        return create(state);
    }

    @Test
    void aSavedTabComesBackWithItsFieldsMaskingsAndTarget() {
        MaskingPage page = newPage();
        // Renames mail to email and then adds an inactive masking for the new name. The restore
        // therefore has to keep the renamed field, the rule config and the active flag together.
        FieldNode mail = (FieldNode) page.fields().resolve("mail");
        mail.setName("email");
        FieldMasking masking = new FieldMasking("email");
        masking.setConfig(FieldType.STRING, new RuleConfig(MaskingRule.REDACTION, "4", false));
        page.panel.controller.insert(0, new MaskingItem(masking));
        page.panel.model.items().get(0).setActive(false);

        // toSaved gives the saved form, and SettingsMap.asSettings reads its type back as
        // DataMaskingTab. The same map is then cast back to the plugin to build a second page.
        SettingsMap saved = SettingsMap.asSettings(page.getState().toSaved());
        assertEquals("DataMaskingTab", saved.getType());
        MaskingPage restored = create((DataMaskingTabPlugin) saved);
        assertEquals(List.of("_id", "name", "email"), restored.fieldPaths());
        MaskingItem item = restored.panel.model.items().get(0);
        // The label joins field, type and rule text: REDACTION with parameter "4" on a STRING
        // reads "Replace characters with * (4)".
        assertEquals("email: String: Replace characters with * (4)",
                item.nameLabel().toStyledString() + ": " + item.valueLabel().toStyledString());
        assertEquals(false, item.isActive());
        // Only createReadyAware opens the page here. Calling create on the saved map throws.
        assertThrows(IllegalStateException.class, () -> saved.create(new ParamBundle("parent", page.getParent())),
                "without a licence for data masking a saved tab is not opened");
    }

    @Test
    void theMaskedCopyIsWrittenIntoTheTarget() {
        MaskingPage page = newPage();
        FieldMasking masking = new FieldMasking("mail");
        masking.setConfig(FieldType.STRING, new RuleConfig(MaskingRule.FIXED_VALUE, "hidden", false));
        page.panel.controller.insert(0, new MaskingItem(masking));
        // The copy runs while page.isRunning is true, so events are pumped until it stops or 5
        // seconds pass. No target was set, and the copy lands in the source name plus "_masked".
        page.writeMaskedCopy();
        MongoCollection<Document> target = connection.getDatabase("shop").getCollection("people_masked");
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        while (page.isRunning() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Only the masked field changes; _id and name are copied as they were.
        assertEquals(List.of(new Document("_id", 1).append("name", "Ann").append("mail", "hidden"),
                new Document("_id", 2).append("name", "Bob").append("mail", "hidden")), target.find().into(new ArrayList<>()));
    }
}
