/*
 * Runs the JSON, collection and SQL import tabs through the same path the application uses at
 * startup: each test gets a temporary data directory, an in-memory MongoServer saved and
 * registered as a connection, and an open AppWindow. restore writes a tab state to JSON and reads
 * it back before building the tab from it; waitFor pumps the SWT event loop until a condition
 * holds or ten seconds pass; run hands import entries to the window as a job and waits for its
 * Operation. SqlImportTabTest reuses these static helpers. The tests cover JSON validation,
 * targets kept by tabs never activated, and a masked collection copy.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.utils.export.DocumentCopyMode;
import app.utils.export.FileSource;
import app.utils.export.ImportJob;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMasking;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RuleConfig;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabManager;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.model.ImportEntry;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.tree.Operation;
import utils.document.FieldType;

/**
 * The JSON and collection import tabs as saved tabs come back (their state through the settings
 * file's JSON), and their jobs run as the tabs' Run does once the licence allows it.
 */
public class ImportTabsTest {

    private MongoServer server;
    /**
     * A test may replace this with the connection a restored tab opened itself, so close() always
     * closes whichever is current.
     */
    private Connection connection;
    private AppWindow window;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        // Set first, so the registry and window keep their files in the per-test folder.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        Connection2 settings = Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort());
        // The settings are saved and the open connection registered, so tab states naming this
        // connection's id can be matched to it, as the first test checks.
        ConnectionRegistry.getInstance().save(settings);
        connection = new Connection(settings);
        connection.connect();
        ConnectionRegistry.getInstance().register(connection);
        window = AppWindow.create(Display.getDefault());
        window.open();
    }

    @AfterEach
    void close() {
        // readAndDispatch returns false once no event is waiting, which ends the loop.
        while (Display.getDefault().readAndDispatch()) {
            // a restored tab's queued tree updates run before the window goes
        }
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    /**
     * Returns quietly at the ten-second deadline, leaving the next assertion to report the
     * failure; the condition is checked again after every dispatched event.
     */
    public static void waitFor(BooleanSupplier done) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // When nothing is waiting, this empty timer wakes sleep() after 20 ms so the
                // condition is rechecked even if no other event arrives.
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
    }

    /** The tab of the state as saved (through the settings file's JSON) and opened again, activated. */
    public static TabContentComposite restore(AppWindow window, SettingsMap state) throws Exception {
        return restore(window, state, true);
    }

    /** Like {@link #restore(AppWindow, SettingsMap)}; not shown, the tab stays behind the selected one. */
    static TabContentComposite restore(AppWindow window, SettingsMap state, boolean shown) throws Exception {
        // Writing toSaved() as a JSON string and reading it back as a Map leaves only what JSON
        // can hold, as the settings file would.
        ObjectMapper mapper = new ObjectMapper();
        SettingsMap saved = SettingsMap.asSettings(mapper.readValue(mapper.writeValueAsString(state.toSaved()), Map.class));
        TabManager manager = window.getActiveTabManager();
        // The tab item is added before its content exists, because the content is built with the
        // folder and item passed in the ParamBundle.
        ManagedTabItem item = manager.addItemAtEnd(manager.getActiveFolder());
        // The saved state decides which TabContentComposite subclass findContent builds; the
        // bundle passes parent folder, tab item and window by name.
        TabContentComposite tab = (TabContentComposite) ReadyAware.findContent(TabContentComposite.class, saved,
                new ParamBundle("parent", manager.getActiveFolder(), "tabItem", item, "appWindow", window));
        item.setControl(tab);
        // With shown false the tab is built but never selected or activated, which the second test
        // relies on.
        if (shown) {
            manager.selectItem(item);
            tab.onActivated();
        }
        return tab;
    }

    public static Operation run(AppWindow window, ImportEntry... units) {
        // Blocks until the operation finishes or waitFor's deadline passes; callers check the
        // state themselves.
        Operation operation = window.runJob(new ImportJob(List.of(units)), true);
        waitFor(operation::isFinished);
        return operation;
    }

    private List<Document> find(String collection) {
        return connection.getDatabase("shop").getCollection(collection).find().into(new ArrayList<>());
    }

    @Test
    void aSavedJsonImportComesBackAndImportsItsFileValidatedFirst(@TempDir Path dir) throws Exception {
        // The second line uses the extended JSON $numberLong form, so qty must arrive as the Java
        // long 7L.
        Path orders = Files.writeString(dir.resolve("orders.json"),
                "{\"_id\": 1, \"item\": \"pen\"}\n{\"_id\": 2, \"qty\": {\"$numberLong\": \"7\"}}\n");
        // The object is cut off, so this file is not valid JSON.
        Path broken = Files.writeString(dir.resolve("broken.json"), "{\"_id\": 3, \"item\": ");
        JsonImportTab tab = (JsonImportTab) window.getController().importInto(app.task.ui.TaskKind.JSON_IMPORT, null);
        tab.validateJsonCheckbox.setSelection(true);
        // setSelection fires no event, so the Selection event is sent so the tab's listener
        // records the choice before saveState.
        tab.validateJsonCheckbox.notifyListeners(SWT.Selection, new Event());
        ImportState state = tab.saveState();
        // The saved entries are replaced by two file sources written with toMap, the same form a
        // saved tab holds.
        state.put("tableEntries", List.of(
                new ImportSourceEntry(FileSource.of(orders), "shop", "orders", null, DocumentCopyMode.OVERWRITE_EXISTING).toMap(),
                new ImportSourceEntry(FileSource.of(broken), "shop", "broken", null, DocumentCopyMode.OVERWRITE_EXISTING).toMap()));
        state.put("connectionId", connection.getId().toString());

        JsonImportTab restored = (JsonImportTab) restore(window, state);
        // The restored tab resolves its target connection later, through the event loop, so the
        // test waits for it.
        waitFor(() -> restored.targetConnection != null);
        assertEquals(connection, restored.targetConnection, "the target connection is opened again");
        assertTrue(restored.validateJsonCheckbox.getSelection(), "the validation switch comes back");

        List<t3.utils.export.sources.ExportSource> units = restored.buildSourceItems();
        // The two files run as separate operations, so the broken file's failure cannot stop the
        // good one.
        Operation done = run(window, units.get(0));
        assertEquals(Operation.State.FINISHED, done.getState(), String.valueOf(done.getFailure()));
        assertEquals(List.of(new Document("_id", 1).append("item", "pen"), new Document("_id", 2).append("qty", 7L)), find("orders"));
        Operation failed = run(window, units.get(1));
        // With validation on, the invalid file fails its whole operation before anything is
        // inserted into broken.
        assertEquals(Operation.State.FAILED, failed.getState(), "a file that is not valid JSON is not imported");
        assertTrue(failed.getFailure().getMessage().startsWith("The JSON is not valid"));
        assertEquals(List.of(), find("broken"));
    }

    @Test
    void importTabsRestoredBehindTheSelectedTabKeepTheirTargetWhenSavedAgain() throws Exception {
        // The three states name the same connection in different places: connectionId,
        // target.connectionId and the SQL unit's target settings.
        String id = connection.getId().toString();
        ImportState json = ((JsonImportTab) window.getController().importInto(app.task.ui.TaskKind.JSON_IMPORT, null)).saveState();
        json.put("connectionId", id);
        json.put("targetConnectionId", connection.getId());
        ImportState collection = new ImportState();
        collection.put("type", "CollectionImportTab");
        collection.put("target.connectionId", id);
        collection.put("targetDatabase", "shop");
        collection.put("targetCollection", "copy");
        collection.put("dmUnit", MaskingItem.create().toMap());
        t3.utils.export.model.ImportUnit unit = new t3.utils.export.model.ImportUnit();
        unit.getTargetSettings().setConnectionId(connection.getId());
        ImportState sql = new t3.utils.export.sqlimport.TabState();
        sql.put("importUnit", unit.toMap());
        sql.put("unsavedChanges", false);
        sql.put("connectionId", id);

        // Each tab is restored behind the selected one, so its state is read back without the tab
        // ever being activated.
        assertEquals(id, restore(window, json, false).getState().get("connectionId"));
        SettingsMap again = restore(window, collection, false).getState();
        assertEquals(List.of(id, "shop", "copy"), Arrays.asList(again.get("target.connectionId"), again.get("targetDatabase"), again.get("targetCollection")));
        assertEquals(id, restore(window, sql, false).getState().get("connectionId"));
    }

    @Test
    void aSavedCollectionImportCopiesTheSourceMaskedSkippingTakenIds() throws Exception {
        connection.getDatabase("shop").getCollection("people").insertMany(List.of(
                new Document("_id", 1).append("name", "Ann").append("mail", "ann@x.org"),
                new Document("_id", 2).append("name", "Bob").append("mail", "bob@x.org")));
        // _id 1 is already taken in copy, so with SKIP that document must stay "kept".
        connection.getDatabase("shop").getCollection("copy").insertOne(new Document("_id", 1).append("name", "kept"));
        FieldMasking mail = new FieldMasking("mail");
        // String values of mail are replaced by the fixed value "hidden".
        mail.setConfig(FieldType.STRING, new RuleConfig(MaskingRule.FIXED_VALUE, "hidden", false));
        MaskingItem unit = MaskingItem.create();
        MaskingSettings settings = new MaskingSettings();
        settings.items().add(new MaskingItem(mail));
        unit.setSettings(settings);
        ImportState state = new ImportState();
        state.put("type", "CollectionImportTab");
        state.put("unsavedChanges", false);
        state.put("source.connectionId", connection.getId().toString());
        state.put("sourceDatabase", "shop");
        state.put("sourceCollection", "people");
        state.put("target.connectionId", connection.getId().toString());
        state.put("targetDatabase", "shop");
        state.put("targetCollection", "copy");
        state.put("dmUnit", unit.toMap());

        connection.close(); // as after a restart: the restored tab opens its saved connections
        Display display = Display.getDefault();
        Runnable[] closeErrors = new Runnable[1]; // a tab that cannot open them shows errors; closed, the test fails
        closeErrors[0] = () -> {
            Arrays.stream(display.getShells()).filter(shell -> shell.getParent() != null).forEach(Shell::close);
            // The task re-arms itself so it keeps closing child shells every 500 ms until
            // cancelled.
            display.timerExec(500, closeErrors[0]);
        };
        display.timerExec(500, closeErrors[0]);
        CollectionImportTab tab = (CollectionImportTab) restore(window, state);
        waitFor(() -> tab.targetCollection != null && tab.sourceCollection != null);
        // A negative delay cancels the pending run of this same Runnable, which is why the array
        // holds one shared instance.
        display.timerExec(-1, closeErrors[0]);
        // The original connection was closed, so the test switches to the one the tab reopened,
        // which close() then closes.
        connection = tab.getTargetConnection();
        // Selecting by ordinal relies on the combo items following DocumentCopyMode order.
        tab.insertModeCombo.select(DocumentCopyMode.SKIP.ordinal());
        tab.insertModeCombo.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, tab.maskingUnit.getSettings().getMaskedCount(), "the masking unit comes back with the tab");

        assertEquals(Operation.State.FINISHED, run(window, tab.buildImportJob()).getState());
        // _id 1 keeps "kept" and only _id 2 is copied, with its mail masked.
        assertEquals(List.of(new Document("_id", 1).append("name", "kept"),
                new Document("_id", 2).append("name", "Bob").append("mail", "hidden")), find("copy"));
    }
}
