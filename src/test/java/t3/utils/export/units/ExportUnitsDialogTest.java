/*
 * Drives the export dialogs against an in-memory MongoServer holding three orders documents with
 * _id 1 to 3 and an embedded ship.city. One test builds a JSON export of the whole collection and
 * a CSV export of a filtered, sorted query, opens ExportUnitsDialog without blocking, presses
 * Export with a synthetic event, pumps the event loop until every operation ends and checks the
 * written files. The other sets a default file-name placeholder in ExportSettingsDialog and checks
 * that a new collection unit's target uses it. Both helpers find controls by a depth-first walk of
 * the widget tree.
 */
package t3.utils.export.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.export.ExportFormat;
import app.utils.export.ExportSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.export.settings.ExportSettingsDialog;
import t3.utils.tree.Operation;

class ExportUnitsDialogTest {

    @TempDir
    Path dir;
    private MongoServer server;
    private Connection connection;
    private AppWindow window;

    @BeforeEach
    void start() {
        // The data folder sits under the same temporary directory as the exported files.
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        for (int i = 1; i <= 3; i++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("item", "it" + i)
                    .append("ship", new Document("city", "C" + i)));
        }
        // The window is created but never opened; its shell only serves as the dialogs' parent.
        window = AppWindow.create(Display.getDefault());
    }

    @AfterEach
    void stop() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    /**
     * Returns the first button labelled "Export" found depth-first, or null if there is none.
     */
    private static Button exportButton(Composite parent) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button b && b.getText().equals("Export") ? b
                    : child instanceof Composite c ? exportButton(c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void exportWritesACollectionAsJsonAndAQueryResultAsCsv() throws Exception {
        ExportSettings settings = ExportSettings.load();
        ExportUnit json = ExportUnit.forCollection(connection, "shop", "orders", settings);
        json.setFormat(ExportFormat.JSON_MONGOEXPORT);
        // The test later reads the file from a folder named LocalDate.now(), so ${date} must
        // expand to today's date in that form.
        json.setTarget(dir.resolve("${date}/orders.json").toString());
        // The filter _id > 1 with sort _id -1 selects documents 3 then 2.
        ExportUnit csv = ExportUnit.forQuery(connection, "shop", "orders", "{\"_id\": {\"$gt\": 1}}", null, "{\"_id\": -1}", settings);
        csv.setFormat(ExportFormat.CSV);
        csv.setTarget(dir.resolve("orders.csv").toString());
        ExportUnitsDialog dialog = new ExportUnitsDialog(window.getShellInstance(), List.of(json, csv), settings, window.getOperations());
        // Without blocking, open() returns at once so the test can inspect and press the dialog's
        // controls.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The second node is the query unit; its children list the query and then the sort.
        assertEquals("shop.orders", dialog.getNodes().get(1).getPath());
        assertEquals("Query: {\"_id\": {\"$gt\": 1}}\nSort: {\"_id\": -1}", dialog.getNodes().get(1).getChildren().stream().map(String::valueOf)
                .reduce((a, b) -> a + "\n" + b).orElse(""));
        exportButton(dialog.getShell()).notifyListeners(SWT.Selection, new Event());

        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        // The loop dispatches events without sleeping and gives up after ten seconds, leaving the
        // next assertion to report unfinished operations.
        while (window.getOperations().getOperations().stream().anyMatch(o -> !o.isFinished()) && System.currentTimeMillis() < end) {
            display.readAndDispatch();
        }
        assertTrue(window.getOperations().getOperations().stream().allMatch(o -> o.getState() == Operation.State.FINISHED));
        List<String> lines = Files.readAllLines(dir.resolve(LocalDate.now() + "/orders.json"));
        // Each document is one line in this format, so three documents give three lines.
        assertEquals("{\"_id\": 1, \"item\": \"it1\", \"ship\": {\"city\": \"C1\"}}", lines.get(0));
        assertEquals(3, lines.size());
        // The CSV header flattens the embedded field to ship.city, rows end with CRLF and follow
        // the descending sort: 3, then 2.
        assertEquals("_id,item,ship.city\r\n3,it3,C3\r\n2,it2,C2\r\n", Files.readString(dir.resolve("orders.csv")));
    }

    /**
     * Generic form of exportButton: the first control of the given type that passes the test,
     * found depth-first, or null.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            T found = type.isInstance(child) && test.test(type.cast(child)) ? type.cast(child)
                    : child instanceof Composite c ? find(c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void settingsSetAsDefaultNameTheFilesOfNewUnits() {
        ExportSettings before = ExportSettings.load();
        ExportSettingsDialog dialog = new ExportSettingsDialog(window.getShellInstance(), before, true);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // the settings outlive a run (target/test-data), so the field shows the default saved last
        String shown = java.util.Objects.toString(before.getDefaultFilePlaceholder(), "");
        // The file-name field is the text without the SWT.CENTER style that shows the current
        // default.
        Text fileName = find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.CENTER) == 0 && t.getText().equals(shown));
        Button setDefault = find(dialog.getShell(), Button.class, b -> b.getText().equals("Set as default"));
        fileName.setText("a.");
        // The test expects "a." to leave Set as default disabled and the placeholder pattern to
        // enable it.
        assertFalse(setDefault.isEnabled());
        fileName.setText("${exportsource}_${date}");
        assertTrue(setDefault.isEnabled());
        // Pressing the button stores the new default; load() below reads it back.
        setDefault.notifyListeners(SWT.Selection, new Event());
        dialog.close();

        ExportSettings saved = ExportSettings.load();
        assertEquals("${exportsource}_${date}", saved.getDefaultFilePlaceholder());
        // In the new unit's target, ${exportsource} becomes shop.orders, ${date} stays as written
        // and .json is appended under the default path.
        assertEquals(Path.of(saved.getDefaultPath(), "shop.orders_${date}.json").toString(),
                ExportUnit.forCollection(connection, "shop", "orders", saved).getTarget());
    }
}
