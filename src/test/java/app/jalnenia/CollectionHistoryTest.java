/*
 * Runs the application window against an in-memory MongoDB server and checks collection history
 * end to end: edits made through HistoryRecorder or the documents view are stored, then restored
 * through the history tab's insertion runner or its dialogs under each insertion and id-conflict
 * mode, and later changes are scanned as conflicts. Each test gets its own data directory, server,
 * connection and window from open, and close tears them down. Answers to dialogs are queued with
 * whenDialogOpens before the action that opens them and run as timers while waitUntil pumps the
 * event loop.
 */
package app.jalnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bson.BsonBinarySubType;
import org.bson.Document;
import org.bson.types.Binary;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.compare.gui.docs.ComparisonDocsView;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.CollectionEditor;
import t3.eldanex.gui.collections.EditorLocator;
import t3.history.HistoryRecorder;
import t3.history.HistoryStore;
import t3.history.errors.restore.RestoreException;
import t3.history.jalnenia.ConflictStatus;
import t3.history.model.HistoryEntry;
import t3.history.selection.DocumentSelection;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.docsview.DocsView;
import t3.utils.settings.Settings;

/** The collection history: edits recorded, restored by mode, conflicts scanned, all behind the licence check. */
class CollectionHistoryTest {

    /**
     * Display.getDefault creates the display on first use and returns the same one for this thread
     * afterwards.
     */
    private final Display display = Display.getDefault();
    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private MongoCollection<Document> items;
    /**
     * Holds an error thrown inside a dialog answer, which runs in a timer and so would not reach
     * the test method; only theRestoreDialogRestoresTheChosenDocumentAsNew rethrows it.
     */
    private Throwable failure;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        // Set first, so everything created afterwards sees this test's temporary directory.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        // bind() starts the server on a free port, which the URI then names.
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        // Registered globally, since the recordings and history() are given only
        // connection.getId().
        ConnectionRegistry.getInstance().register(connection);
        window = AppWindow.create(display);
        window.open();
        items = connection.getDatabase("shop").getCollection("items");
    }

    @AfterEach
    void close() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    /** Documents 1 to 3; an update recorded (a set to 0), then doc 2 changed (a and b) and doc 3 deleted. */
    private void recordAnUpdateChangedLater() {
        // Dropped first because eachInsertionAndIdConflictModeRestoresTheUpdate calls this once
        // per mode and once more, all against the same collection.
        items.drop();
        items.insertMany(List.of(new Document("_id", 1).append("a", 1).append("b", 1), new Document("_id", 2).append("a", 2).append("b", 2),
                new Document("_id", 3).append("a", 3)));
        // Only this updateMany goes through the recorder, so only it becomes a history entry; the
        // two edits after it are made on the plain collection.
        HistoryRecorder.recording(items, connection.getId(), "Set a", true, false).updateMany(new Document(), Updates.set("a", 0));
        items.updateOne(Filters.eq("_id", 2), Updates.combine(Updates.set("a", 5), Updates.set("b", 9)));
        // Live state afterwards: doc 1 {a: 0, b: 1}, doc 2 {a: 5, b: 9}, doc 3 absent.
        items.deleteOne(Filters.eq("_id", 3));
    }

    private List<HistoryEntry> history() {
        try {
            // The checked RestoreException is wrapped so the helper can be used in waitUntil's
            // lambdas.
            return new HistoryStore(Settings.instance(), HistoryStore.CHARSET).list(connection.getId(), "shop", "items");
        } catch (RestoreException e) {
            throw new IllegalStateException(e);
        }
    }

    private Document doc(Object id) {
        return items.find(Filters.eq("_id", id)).first();
    }

    private void waitUntil(BooleanSupplier condition) {
        // Polls for at most five seconds, running pending UI events in between and sleeping when
        // none are queued, so timers and UI work keep running; the last check fails the test on
        // timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(all((Composite) child, type));
            }
        }
        return found;
    }

    private static Button button(Composite parent, String text) {
        // Mnemonic ampersands are stripped before comparing, so "&Delete" matches "Delete"; get()
        // throws if no button matches.
        return all(parent, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().get();
    }

    private static void press(Button button) {
        // For check and radio buttons the listener then sees the new state; a push button ignores
        // setSelection.
        button.setSelection(true);
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Answers the next dialog once it is ready. */
    private void whenDialogOpens(Predicate<Shell> ready, Consumer<Shell> answer) {
        // Shells already open now are excluded, so no existing window is taken for the dialog.
        Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
        // Checks every 50 ms and re-arms itself, with no limit, until a new visible shell backed
        // by a JFace Window passes ready.
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                Shell dialog = Arrays.stream(display.getShells())
                        .filter(s -> !before.contains(s) && s.isVisible() && s.getData() instanceof Window && ready.test(s)).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(50, this);
                    return;
                }
                try {
                    answer.accept(dialog);
                } catch (RuntimeException | AssertionError e) {
                    // Closing the dialog lets the call that opened it return, so the test goes on
                    // and can report the stored failure.
                    failure = e;
                    dialog.close();
                }
            }
        });
    }

    private CollectionHistoryTab openTab() {
        CollectionHistoryTab tab = CollectionHistoryTab.open(window, connection, "shop", "items");
        // Selects the first action so tab.selected() and the tab's buttons act on it; true also
        // reveals it.
        tab.actionsTable.setSelection(new StructuredSelection(tab.actionsTable.getElementAt(0)), true);
        return tab;
    }

    @Test
    void deletingInTheDocumentsViewIsRecordedUnlessTheChoiceIsUnticked() throws Exception {
        items.insertMany(List.of(new Document("_id", 1).append("name", "one").append("status", "old"), new Document("_id", 2)));
        CollectionEditor editor = EditorLocator.openCollectionTab(window.getActiveTabManager(), "items", "shop", connection);
        // Two passes over the same collection: unticked first, deleting doc 1, then ticked,
        // deleting doc 2, which is by then the first item of the re-run query.
        for (boolean record : new boolean[] { false, true }) {
            editor.runQuery();
            // A status ending in " ms" marks the query as finished.
            waitUntil(() -> editor.getDocumentViewer().getStatus().endsWith(" ms"));
            editor.getDocumentViewer().getTree().setSelection(editor.getDocumentViewer().getTree().getItem(0));
            Menu menu = editor.getDocumentViewer().getTree().getMenu();
            // Sends the Show event a real opening would, before the items are read.
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem delete = Arrays.stream(menu.getItems()).filter(i -> "Delete Documents...".equals(i.getText())).findFirst().get();
            // Queued before the menu item fires, because firing it opens the dialog.
            whenDialogOpens(s -> true, dialog -> {
                Button choice = button(dialog, "Add documents deleted through this operation to Collection History.");
                // The choice must be ticked and enabled by default in both passes.
                assertTrue(choice.getSelection() && choice.getEnabled());
                choice.setSelection(record);
                choice.notifyListeners(SWT.Selection, new Event());
                press(button(dialog, "Delete"));
            });
            delete.notifyListeners(SWT.Selection, new Event());
            waitUntil(() -> doc(record ? 2 : 1) == null);
        }
        // Only the ticked pass should be recorded; its stored before-version is doc 2, which held
        // only its _id.
        waitUntil(() -> history().size() == 1);
        assertEquals(1, history().size(), "the unticked delete is not recorded");
        assertEquals("Delete Documents", history().get(0).getTitle());
        assertEquals(List.of(new Document("before", new Document("_id", 2))), history().get(0).getActionData().readVersions());
    }

    @Test
    void eachInsertionAndIdConflictModeRestoresTheUpdate() throws Exception {
        Document restoredTwo = new Document("_id", 2).append("a", 2).append("b", 9);
        // Rows are indexed by IdConflictMode ordinal, so their order must match the enum's
        // declaration; each holds what becomes of doc 2 under that mode.
        Document[][] expected = {
            { new Document("_id", 2).append("a", 5).append("b", 9) }, // skip: doc 2 changed later stays
            { restoredTwo }, // overwrite: doc 2's a set back, its later b kept
            { new Document("_id", 2).append("a", 5).append("b", 9), new Document("a", 2).append("b", 9) }, // as a new document
        };
        for (IdConflictMode mode : IdConflictMode.values()) {
            recordAnUpdateChangedLater();
            CollectionHistoryTab tab = openTab();
            ScanAction action = tab.selected();
            tab.insertionRunner.insertDocuments(action.entry.getOperationType(), action.entry.getActionData(), DocumentsInsertionMode.APPLY_TO_ALL,
                    mode, DocumentSelection.all(), DocumentSelection.none(), DocumentSelection.none()).join();
            List<Document> live = items.find().into(new ArrayList<>());
            // An Integer _id is kept (removing "" removes nothing); any other _id, as generated
            // for the new-document copy, is removed so the copy compares by content.
            live.forEach(d -> d.remove(d.get("_id") instanceof Integer ? "" : "_id"));
            // Doc 1 is back at a 1 in every mode, and doc 3 is put back in every mode.
            List<Document> wanted = new ArrayList<>(List.of(new Document("_id", 1).append("a", 1).append("b", 1)));
            wanted.addAll(List.of(expected[mode.ordinal()]));
            wanted.add(new Document("_id", 3).append("a", 3));
            // Compared as sets, so the order in the collection does not matter; the mode name
            // labels a failing case.
            assertEquals(new HashSet<>(wanted), new HashSet<>(live), mode.name());
        }
        // one by one: the runner hands the dialog's skipped, inserted and overwritten documents on in the engine's order
        recordAnUpdateChangedLater();
        CollectionHistoryTab tab = openTab();
        tab.insertionRunner.setSelection(new SelectionState(tab.selected().entry.getOperationType(), tab.selected().entry.getActionData(),
                null, "shop", "items", () -> { }, e -> { }));
        // Doc 2 is in the third selection, the overwritten one, so it ends as restoredTwo: a back
        // to 2, its later b of 9 kept.
        tab.insertionRunner.insertSelected(DocumentsInsertionMode.ONE_BY_ONE, null, DocumentSelection.none(), DocumentSelection.none(),
                DocumentSelection.of(List.of(2))).join();
        assertEquals(restoredTwo, doc(2));
        // history() gives the newest entry first here, which is now this restore.
        assertEquals("Restore", history().get(0).getTitle(), "the overwritten documents are recorded in turn");
    }

    @Test
    void aRestoredDeletionInsertsTheMissingDocumentsAndSkipsATakenId() throws Exception {
        items.insertMany(List.of(new Document("_id", 1).append("v", "old"), new Document("_id", 2).append("v", "old")));
        // The recorded deleteMany empties the collection; id 1 is then taken again with v "new".
        HistoryRecorder.recording(items, connection.getId(), "Delete", false, true).deleteMany(new Document());
        items.insertOne(new Document("_id", 1).append("v", "new"));
        CollectionHistoryTab tab = openTab();
        tab.insertionRunner.insertAll(tab.selected().entry.getActionData(), tab.selected().entry.getOperationType()).join();
        // Id 1 keeps v "new" because its id is taken; only id 2 is inserted, with its old v.
        assertEquals(List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2).append("v", "old")),
                items.find().into(new ArrayList<>()));
    }

    @Test
    void documentsHoldingAUuidAreAllRestoredWithTheUuidStillABinaryOfSubtype4() throws Exception {
        // The comparison with the inserted list holds only if the restored values are still Binary
        // with subtype UUID_STANDARD.
        List<Document> uuids = List.of(new Document("_id", 1).append("u", new Binary(BsonBinarySubType.UUID_STANDARD, new byte[16])),
                new Document("_id", 2).append("u", new Binary(BsonBinarySubType.UUID_STANDARD, new byte[16])));
        items.insertMany(uuids);
        HistoryRecorder.recording(items, connection.getId(), "Delete", false, true).deleteMany(new Document());
        CollectionHistoryTab tab = openTab();
        tab.insertionRunner.insertAll(tab.selected().entry.getActionData(), tab.selected().entry.getOperationType()).join();
        assertEquals(uuids, items.find().into(new ArrayList<>()));
    }

    @Test
    void aRenamedFieldIsRestoredByDefaultThoughAnotherFieldChangedLater() {
        items.insertOne(new Document("_id", 1).append("remark", "x").append("name", "old"));
        // Only the rename is recorded; the later change to name is made on the plain collection.
        HistoryRecorder.recording(items, connection.getId(), "Rename Field", true, false).updateMany(new Document(), Updates.rename("remark", "note"));
        items.updateOne(Filters.eq("_id", 1), Updates.set("name", "new"));
        CollectionHistoryTab tab = openTab();
        tab.insertionRunner.insertDocuments(tab.selected().entry.getOperationType(), tab.selected().entry.getActionData(),
                DocumentsInsertionMode.APPLY_TO_ALL, IdConflictMode.SKIP_CONFLICTED_DOCUMENTS, DocumentSelection.all(),
                DocumentSelection.none(), DocumentSelection.none()).join();
        // remark is back and note gone, while name keeps its later "new", even in the skip mode.
        assertEquals(new Document("_id", 1).append("remark", "x").append("name", "new"), doc(1));
    }

    @Test
    void theConflictScanShowsTheDocumentsChangedSinceTheAction() throws Exception {
        recordAnUpdateChangedLater();
        CollectionHistoryTab tab = openTab();
        ScanAction action = tab.selected();
        // The conflict scan runs in the background, so its status is polled.
        waitUntil(() -> action.conflictStatus == ConflictStatus.CONFLICTS_EXIST);
        ComparisonDocsView view = all(tab, ComparisonDocsView.class).get(0);
        List<Document> shown = view.getDocumentsView().getDocuments();
        assertEquals(1, shown.size());
        Document fields = new Document(shown.get(0));
        // Dropping the columns ending in "(shop.items)" leaves _id and the live and restored a;
        // doc 2 is the only document listed, and b's later change does not appear.
        fields.keySet().removeIf(k -> k.endsWith("(shop.items)"));
        assertEquals(new Document("_id", 2).append("a (live)", 5).append("a (restored)", 2), fields);
        // Setting a back to 2 removes the conflict, which a refreshed scan must then report.
        items.updateOne(Filters.eq("_id", 2), Updates.set("a", 2));
        press(button(tab, "Refresh Conflicts"));
        waitUntil(() -> action.conflictStatus == ConflictStatus.NO_CONFLICTS);
    }

    @Test
    void theChosenActionsDocumentsAreShownAsTheyWereAndFoundByValue() {
        recordAnUpdateChangedLater();
        CollectionHistoryTab tab = openTab();
        DocsView documents = all(tab, DocsView.class).get(0);
        // Listed in _id order as they were before the update, so doc 2 shows a 2, not 0.
        assertEquals(List.of(1, 2, 3), documents.getDocumentsView().getDocuments().stream().map(d -> d.get("_id")).toList());
        assertEquals(2, documents.getDocumentsView().getDocuments().get(1).get("a"), "as before the update");
        ToolItem find = Arrays.stream(all(documents, ToolBar.class).get(0).getItems()).filter(i -> "Find value".equals(i.getText())).findFirst().get();
        whenDialogOpens(s -> true, dialog -> {
            all(dialog, Text.class).get(0).setText("3");
            press(button(dialog, "OK"));
        });
        find.notifyListeners(SWT.Selection, new Event());
        // Documents are counted, so doc 3 counts once though both its _id and a are 3.
        assertEquals("1 of 3 documents hold '3'", documents.getDocumentsView().getStatus());
        assertEquals(1, documents.getTree().getSelectionCount());
    }

    @Test
    void theRestoreDialogRestoresTheChosenDocumentAsNew() {
        recordAnUpdateChangedLater();
        CollectionHistoryTab tab = openTab();
        // Answers only once Restore is enabled, that is once the dialog is ready for it.
        whenDialogOpens(s -> button(s, "Restore").getEnabled(), dialog -> {
            button(dialog, "All the same way:").setSelection(false);
            press(button(dialog, "One by one: choose for the selected documents"));
            Table table = all(dialog, Table.class).get(0);
            // Row 1 is doc 2, and column 1 holds its conflict flag.
            assertEquals("Yes", table.getItem(1).getText(1), "document 2 conflicts");
            table.setSelection(1);
            press(button(dialog, "Insert as new"));
            press(button(dialog, "Restore"));
        });
        press(tab.restoreButton);
        if (failure != null) {
            throw new AssertionError(failure);
        }
        // Four documents: 1, 2, doc 3 put back, and the new copy of doc 2.
        waitUntil(() -> items.countDocuments() == 4 && tab.restoreButton.getEnabled());
        assertEquals(new Document("_id", 2).append("a", 5).append("b", 9), doc(2));
        // Doc 2 keeps its later a 5, so the only document with a 2 and b 9 is the new copy.
        assertEquals(1, items.countDocuments(Filters.and(Filters.eq("a", 2), Filters.eq("b", 9))));
    }
}
