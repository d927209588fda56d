/*
 * Exercises the collection editor's documents view against an in-memory MongoDB server holding
 * four documents, of which the query set up in start shows _id 3 in row 0 and _id 4 in row 1. Each
 * test selects a tree row with select, runs a context-menu command with command, and fills in the
 * modal dialog from a timer callback that whenDialogOpens schedules beforehand, because the menu
 * call does not return until the dialog closes. The test then polls the server and the view
 * through waitUntil or waitForChange, so the next step works on the reloaded rows. An exception
 * thrown while answering a dialog reaches the test through the failure field.
 */
package t3.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.window.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;

/** Each dialog of the documents view's menu, run in a collection tab, changes the server's documents. */
class DocsViewEditTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private MongoCollection<Document> items;
    private CollectionEditor editor;
    private final Display display = Display.getDefault();
    /**
     * Set by the dialog callback when an answer throws; command rethrows it once the menu call has
     * returned, so the failure comes from the test's own call.
     */
    private Throwable failure;
    /** The first row shown when the last command ran; the view's reload after the change removes it. */
    private TreeItem shownBefore;

    @BeforeEach
    void start() {
        // Points the app.data.dir property at JUnit's per-test temporary folder.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        // bind() starts the server on a free local port, and the URI is built from the port it
        // returns.
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        items = connection.getDatabase("shop").getCollection("items");
        // Documents _id 1 to 4 get qty equal to their id, tags [a, b] in a mutable list and an
        // info subdocument; the filter qty > 2 below therefore shows only _id 3 and _id 4, which
        // every select(0) followed by doc(3) relies on.
        for (int i = 1; i <= 4; i++) {
            items.insertOne(new Document("_id", i).append("name", "item" + i).append("qty", i)
                    .append("tags", new ArrayList<>(List.of("a", "b"))).append("info", new Document("color", "red")));
        }
        window = AppWindow.create(display);
        editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "items");
        query("{\"qty\": {\"$gt\": 2}}", 0);
    }

    @AfterEach
    void stop() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    private void query(String filter, int limit) {
        editor.getQueryPanel().setQuery(filter, null, null, null, limit);
        editor.runQuery();
        // A status ending in " ms" is taken as the sign that the query has finished and its rows
        // are shown.
        waitUntil(() -> editor.getDocumentViewer().getStatus().endsWith(" ms"));
    }

    private void waitUntil(BooleanSupplier condition) {
        // Pumps SWT events for at most five seconds and then asserts the condition, so a timeout
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // The empty 100 ms timer wakes sleep even when no other event arrives, so the
                // deadline is checked at least that often.
                display.timerExec(100, () -> { });
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the change in the server and for the view's reload that follows it, before the next step selects a row. */
    private void waitForChange(BooleanSupplier stored) {
        // shownBefore is null when the tree was empty at the command; otherwise its disposal shows
        // that the rows were rebuilt after the change.
        waitUntil(() -> stored.getAsBoolean() && (shownBefore == null || shownBefore.isDisposed())
                && editor.getDocumentViewer().getStatus().endsWith(" ms"));
    }

    /** Selects the row of the shown document (0-based) at the keys. */
    private void select(int document, String... keys) {
        TreeItem item = editor.getDocumentViewer().getTree().getItem(document);
        for (String key : keys) {
            // Firing Expand lets the tree's expand handling create the children before they are
            // searched; each key is matched against column 0, for example "tags" and then "[0]",
            // and a missing key throws from get().
            Event expand = new Event();
            expand.item = item;
            item.getParent().notifyListeners(SWT.Expand, expand);
            item = Arrays.stream(item.getItems()).filter(child -> child.getText(0).equals(key)).findFirst().get();
        }
        editor.getDocumentViewer().getTree().setSelection(item);
    }

    /** Runs the menu command; the dialog it opens is answered by the action. */
    private void command(String text, Consumer<Shell> answer) {
        Menu menu = editor.getDocumentViewer().getTree().getMenu();
        // Show is sent as when the menu pops up, so the items are in their shown state before the
        // text lookup and the enabled check.
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem item = Arrays.stream(menu.getItems()).filter(i -> text.equals(i.getText())).findFirst().get();
        assertTrue(item.getEnabled());
        Tree tree = editor.getDocumentViewer().getTree();
        // The first row is remembered so that waitForChange can tell when the reload has replaced
        // it.
        shownBefore = tree.getItemCount() == 0 ? null : tree.getItem(0);
        // The answer is scheduled before the Selection event because that event opens the modal
        // dialog and does not return until it closes.
        whenDialogOpens(answer);
        item.notifyListeners(SWT.Selection, new Event());
        if (failure != null) {
            throw new AssertionError(failure);
        }
    }

    private void whenDialogOpens(Consumer<Shell> answer) {
        // Shells already open are excluded, so only a dialog opened after this call is answered.
        Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                // JFace stores the Window as its shell's data, which separates dialogs from other
                // shells; until one is visible, the runnable reschedules itself every 50 ms.
                Shell dialog = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && s.isVisible() && s.getData() instanceof Window)
                        .findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(50, this);
                } else {
                    try {
                        answer.accept(dialog);
                    } catch (RuntimeException | AssertionError e) {
                        // The dialog is closed after a failure so that the blocked menu call
                        // returns and command can throw.
                        failure = e;
                        dialog.close();
                    }
                }
            }
        });
    }

    /**
     * Collects controls depth-first in child order, each child before its own descendants; this
     * order fixes the indexes the tests use, such as get(1) for a dialog's second Text.
     */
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

    private static void press(Shell shell, String text) {
        // Mnemonic ampersands are removed before comparing, so "&Delete" matches "Delete"; a
        // missing button throws from get().
        Button button = all(shell, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().get();
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static void choose(Combo combo, int index) {
        // SWT sends no Selection event when a selection is made from code, so one is sent by hand
        // for the dialog's listeners to see the change.
        combo.select(index);
        combo.notifyListeners(SWT.Selection, new Event());
    }

    private Document doc(int id) {
        return items.find(Filters.eq("_id", id)).first();
    }

    @Test
    void addFieldValueAddsToTheDocumentTheQuerysDocumentsOrAll() {
        // Scope indexes 0, 1 and 2 pick the current document, the query's documents and every
        // document; each pass adds a differently named field so the counts below tell the scopes
        // apart: "one" on _id 3 only, "matching" on _id 3 and 4, "every" on all four.
        String[] names = { "one", "matching", "every" };
        for (int scope = 0; scope < 3; scope++) {
            int chosen = scope;
            select(0);
            command("Add Field/Value...", dialog -> {
                all(dialog, Text.class).get(0).setText(names[chosen]);
                choose(all(dialog, Combo.class).get(0), 2); // Int32
                all(dialog, Text.class).get(1).setText("7");
                choose(all(dialog, Combo.class).get(1), chosen);
                press(dialog, "Add Field/Value");
            });
            waitForChange(() -> items.countDocuments(Filters.exists(names[chosen])) > 0);
        }
        // The last pass waits only until some document has "every", so here the wait continues
        // until all four have it.
        waitUntil(() -> items.countDocuments(Filters.exists("every")) == 4);
        assertEquals(7, doc(3).get("one"));
        assertEquals(1, items.countDocuments(Filters.exists("one")));
        assertEquals(2, items.countDocuments(Filters.eq("matching", 7)));
    }

    @Test
    void addElementAppendsToTheArray() {
        select(0, "tags");
        command("Add Element...", dialog -> {
            all(dialog, Text.class).get(0).setText("c");
            press(dialog, "Add Element");
        });
        // tags goes from [a, b] to three elements, with c appended at the end.
        waitUntil(() -> doc(3).getList("tags", String.class).size() == 3);
        assertEquals(List.of("a", "b", "c"), doc(3).getList("tags", String.class));
    }

    @Test
    void addColumnAddsTheFieldToTheQuerysDocuments() {
        // No row is selected; the expected result is the field set to false on the query's two
        // documents, while _id 1, outside qty > 2, stays without it.
        command("Add Column...", dialog -> {
            all(dialog, Text.class).get(0).setText("done");
            choose(all(dialog, Combo.class).get(0), 5); // Boolean
            press(dialog, "OK");
        });
        waitUntil(() -> items.countDocuments(Filters.eq("done", false)) == 2);
        assertFalse(doc(1).containsKey("done"));
    }

    /**
     * Renames the key in row 0's document (_id 3) using the given scope index, then waits until
     * _id 3 has the new name.
     */
    private void rename(String key, String name, int scope) {
        select(0, key);
        command("Rename Field...", dialog -> {
            all(dialog, Text.class).get(0).setText(name);
            choose(all(dialog, Combo.class).get(0), scope);
            press(dialog, "Rename");
        });
        waitForChange(() -> doc(3).containsKey(name));
    }

    @Test
    void renameFieldRenamesInTheDocumentTheQuerysDocumentsOrAll() {
        // Scope 2 reaches all four documents, scope 0 only _id 3, and scope 1 the query's _id 3
        // and 4, which leaves qty on _id 1 and 2.
        rename("info", "details", 2);
        assertEquals(4, items.countDocuments(Filters.exists("details")));
        rename("name", "title", 0);
        assertEquals(List.of(3), items.find(Filters.exists("title")).map(d -> d.get("_id")).into(new ArrayList<>()));
        rename("qty", "count", 1);
        assertEquals(2, items.countDocuments(Filters.exists("count")));
        assertEquals(2, items.countDocuments(Filters.exists("qty")));
        // inside an array element only the current document is offered, and the field keeps its place
        items.updateOne(Filters.eq("_id", 3), new Document("$set", new Document("tags", List.of(new Document("k", 1).append("z", 2)))));
        // The requery shows only _id 3, whose tags now hold the single subdocument {k: 1, z: 2},
        // so the path tags, [0], k selects k inside it.
        query("{\"_id\": 3}", 0);
        select(0, "tags", "[0]", "k");
        command("Rename Field...", dialog -> {
            assertEquals(1, all(dialog, Combo.class).get(0).getItemCount());
            all(dialog, Text.class).get(0).setText("key");
            press(dialog, "Rename");
        });
        waitUntil(() -> doc(3).getList("tags", Document.class).get(0).containsKey("key"));
        // The renamed key stays in first place, ahead of z.
        assertEquals(List.of("key", "z"), new ArrayList<>(doc(3).getList("tags", Document.class).get(0).keySet()));
    }

    @Test
    void removeFieldRemovesFromTheDocumentTheLimitedQueryOrAll() {
        // No scope is chosen, so the dialog's default removes qty from _id 3 alone and three
        // documents keep it.
        select(0, "qty");
        command("Remove Field...", dialog -> press(dialog, "OK"));
        waitForChange(() -> !doc(3).containsKey("qty"));
        assertEquals(3, items.countDocuments(Filters.exists("qty")));

        // With an empty filter and limit 1, only one row is shown; the test expects it to be _id
        // 1.
        query("{}", 1);
        select(0, "info");
        command("Remove Field...", dialog -> {
            choose(all(dialog, Combo.class).get(0), 1);
            // The second check box, found by its CHECK style bit, is switched on together with
            // scope 1; the expected outcome is that only _id 1 loses info and three documents keep
            // it.
            Button limit = all(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).skip(1).findFirst().get();
            limit.setSelection(true);
            limit.notifyListeners(SWT.Selection, new Event());
            press(dialog, "OK");
        });
        waitForChange(() -> !doc(1).containsKey("info"));
        assertEquals(3, items.countDocuments(Filters.exists("info")));

        select(0, "name");
        command("Remove Field...", dialog -> {
            choose(all(dialog, Combo.class).get(0), 2);
            // Scope 2 asks for a confirmation after OK, so that answer is scheduled before press,
            // which blocks while the second dialog is open.
            whenDialogOpens(confirm -> press(confirm, "Yes"));
            press(dialog, "OK");
        });
        waitUntil(() -> items.countDocuments(Filters.exists("name")) == 0);
    }

    @Test
    void removeElementRemovesItFromTheArray() {
        select(0, "tags", "[0]");
        // Removing element [0] from [a, b] leaves [b].
        command("Remove Element...", dialog -> press(dialog, "Remove element"));
        waitUntil(() -> doc(3).getList("tags", String.class).size() == 1);
        assertEquals(List.of("b"), doc(3).getList("tags", String.class));
    }

    @Test
    void deleteDocumentsDeletesTheSelectionOrTheTypedQuery() {
        // Row 1 is _id 4, which is deleted through the selection, so three documents remain.
        select(1);
        command("Delete Documents...", dialog -> press(dialog, "Delete"));
        waitForChange(() -> items.countDocuments() == 3);
        assertEquals(null, doc(4));

        command("Delete Documents...", dialog -> {
            Combo presets = all(dialog, Combo.class).get(0);
            // Preset 0 fills the filter editor with {}; this is then replaced by qty < 2, so only
            // _id 1 is deleted, leaving _id 2 and 3.
            choose(presets, 0);
            assertEquals("{}", all(dialog, org.eclipse.swt.custom.StyledText.class).get(0).getText());
            all(dialog, org.eclipse.swt.custom.StyledText.class).get(0).setText("{\"qty\": {\"$lt\": 2}}");
            press(dialog, "Delete");
        });
        waitUntil(() -> items.countDocuments() == 2);
        assertEquals(null, doc(1));
    }

    @Test
    void editValueSetsUuidAndCodeValues() {
        select(0, "name");
        command("Edit Value...", dialog -> {
            // Turns the string name of _id 3 into a Binary of subtype 0x04; the UUID text is
            // stored as 16 bytes in the order it is written, so byte 0 is 0x12 and byte 15 is
            // 0xbc.
            choose(all(dialog, Combo.class).get(0), 10); // Binary
            Combo subtype = all(dialog, Combo.class).get(1);
            subtype.setText("0x04 UUID");
            all(dialog, Text.class).get(0).setText("12345678-1234-1234-1234-123456789abc");
            press(dialog, "OK");
        });
        waitForChange(() -> doc(3).get("name") instanceof Binary);
        Binary uuid = (Binary) doc(3).get("name");
        assertEquals(4, uuid.getType());
        assertEquals(0x12, uuid.getData()[0]);
        // Java bytes are signed, so 0xbc reads back as -68, and the expected value is cast to byte
        // to match.
        assertEquals((byte) 0xbc, uuid.getData()[15]);

        select(0, "qty");
        command("Edit Value...", dialog -> {
            choose(all(dialog, Combo.class).get(0), 12); // JavaScript
            // "..." opens a second dialog for the code, so its answer is scheduled first; OK in
            // the outer dialog then stores that text in qty as a JavaScript value.
            whenDialogOpens(code -> {
                all(code, org.eclipse.swt.custom.StyledText.class).get(0).setText("function() { return 1; }");
                press(code, "OK");
            });
            press(dialog, "...");
            press(dialog, "OK");
        });
        waitUntil(() -> doc(3).get("qty") instanceof Code);
        assertEquals("function() { return 1; }", ((Code) doc(3).get("qty")).getCode());
    }

    @Test
    void tableViewEditsTheFieldOfTheClickedCell() {
        Menu menu = editor.getDocumentViewer().getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem table = Arrays.stream(menu.getItems()).filter(i -> "Table View".equals(i.getText())).findFirst().get();
        // The check item is switched on and then sent Selection, as a click on it would do.
        table.setSelection(true);
        table.notifyListeners(SWT.Selection, new Event());
        Table rows = all(editor.getDocumentViewer(), Table.class).get(0);
        // Column 0 sits before name, so name is column 1, and row 1 holds _id 4 (item4).
        assertEquals("name", rows.getColumn(1).getText());
        assertEquals("item4", rows.getItem(1).getText(1));

        rows.setSelection(1);
        Event click = new Event();
        // An x two pixels past column 0's width falls in column 1, so the click marks the name
        // cell and Edit Value below edits the name of _id 4.
        click.x = rows.getColumn(0).getWidth() + 2;
        rows.notifyListeners(SWT.MouseDown, click);
        command("Edit Value...", dialog -> {
            all(dialog, Text.class).get(0).setText("renamed");
            press(dialog, "OK");
        });
        waitUntil(() -> "renamed".equals(doc(4).get("name")));
        // After the change the table reloads and still shows two rows, the second one now carrying
        // the new name.
        waitUntil(() -> rows.getItemCount() == 2 && "renamed".equals(rows.getItem(1).getText(1)));
    }
}
