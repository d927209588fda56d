/*
 * Drives the export window end to end: an in-memory MongoDB server supplies the collection, a
 * PostgreSQL server reached through system properties receives the table, and SWT events stand in
 * for the user's clicks. Each test gets a fresh temporary data directory, server, client and shell
 * from the setup, and these are released in reverse order afterwards. The one test unticks a
 * field, checks the include toggle and the column list, and presses Export while a timer answers
 * the confirmation dialog. It then reads the row back through SQL and reloads after a new document
 * adds a field.
 */
package t3.eldanex.gui.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.aihelper.ui.AiHelperTest;
import t3.utils.sqlexport.mongomappings.MongoNameMapping;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ResultCursor;

/** The Export to SQL window against the real PostgreSQL server (see the README for its setup). */
class ExportWindowTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private MongoClient client;
    private Shell shell;

    @BeforeEach
    void start() {
        // Sets app.data.dir to the per-test temporary folder before any window is built.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        // The client URI is built from the port that bind() reports, so no fixed port is needed.
        client = MongoClients.create("mongodb://127.0.0.1:" + server.bind().getPort());
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // Released in reverse order of creation: shell, then client, then server.
        shell.dispose();
        client.close();
        server.shutdown();
    }

    @Test
    void exportTakesTheTypedTableNameAndTheIncludeToggleFollowsTheTickedFields() throws Exception {
        MongoCollection<Document> people = client.getDatabase("f2").getCollection("people");
        people.insertOne(new Document("name", "Ann").append("age", 30));
        ExportContext window = new ExportContext(shell, people);
        // With blocking off, open() returns at once so this thread can keep driving the window.
        window.setBlockOnOpen(false);
        window.open();
        MappingView view = window.view;
        // Host, port, user, password and database come from sql.test.* system properties, with
        // local defaults when a property is unset.
        SqlConnection connection = SqlConnection.open(new ConnectionConfig("test", SqlFormat.POSTGRESQL,
                System.getProperty("sql.test.host", "127.0.0.1"), Integer.getInteger("sql.test.pg.port", 5432),
                System.getProperty("sql.test.user", "mongodesktop"), System.getProperty("sql.test.password", "mongodesktop"),
                System.getProperty("sql.test.database", "mongodesktop")));
        view.session.setConnection(connection);
        // Dropping the target table first means the later SELECT can only see rows written by this
        // export.
        connection.getDatabase().execute(() -> "DROP TABLE IF EXISTS f2_export_people");

        // unticking the _id field: the include-all toggle goes off and its column leaves the SQL columns
        TreeItem id = view.panel.viewer.getTree().getItem(0);
        id.setChecked(false);
        // setChecked fires no event, so a Selection event with detail CHECK and the item is sent
        // to the tree to run the listener a real tick would.
        Event tick = new Event();
        tick.item = id;
        tick.detail = SWT.CHECK;
        view.panel.viewer.getTree().notifyListeners(SWT.Selection, tick);
        assertFalse(view.section.includeToggle.getSelection());
        // Item 0 was _id, so only the two inserted fields remain, in document order: name, then
        // age.
        assertEquals(List.of("name", "age"), ((List<?>) view.columns.getInput()).stream().map(m -> ((MongoNameMapping) m).getName()).toList());

        view.section.tableText.setText("f2_export_people");
        Display display = Display.getDefault();
        // The one-slot array lets the lambda re-schedule itself: each run looks for a shell whose
        // data is the selection dialog and presses OK, or tries again after 50 ms.
        Runnable[] confirm = new Runnable[1];
        confirm[0] = () -> {
            for (Shell open : display.getShells()) {
                if (open.getData() instanceof ExportSelectionDialog) {
                    ((ExportSelectionDialog) open.getData()).okPressed();
                    return;
                }
            }
            display.timerExec(50, confirm[0]);
        };
        // Queued before Export is pressed, so the timer is already waiting when the confirmation
        // dialog opens.
        display.timerExec(50, confirm[0]);
        // orElseThrow fails the test if no button is labelled exactly Export.
        AiHelperTest.find(window.getShell(), Button.class).stream().filter(b -> "Export".equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        try (ResultCursor rows = connection.getDatabase().query("SELECT name, age FROM f2_export_people", List.of())) {
            assertTrue(rows.hasNext());
            // Values come back in SELECT order, so the expected list is the text value and then
            // the integer 30.
            assertEquals(List.of("Ann", 30), rows.currentRow().stream().map(v -> v.value()).toList());
        }

        // Reload reads the collection's fields again
        people.insertOne(new Document("name", "Bob").append("email", "bob@example.org"));
        // Every toolbar under the view is searched, and each item labelled Reload is fired.
        for (ToolBar bar : AiHelperTest.find(view, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if ("Reload".equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
        }
        // Four tree items means _id, name and age plus the email field from the new document, and
        // the include toggle is on again.
        assertTrue(view.panel.viewer.getTree().getItemCount() == 4 && view.section.includeToggle.getSelection());
        window.close();
    }
}
