/*
 * Exercises the migration tab's mapping editor against PostgreSQL. Tables for customers, orders
 * and order lines are created, a root mapping with two nested joins is built, and the join and
 * root dialogs are driven by a timer that acts on them once they are visible. The test checks that
 * editing a join keeps the join nested under it, that the root can be renamed from the tree's
 * context menu, and that OK with no change keeps names, order and renamed fields. Finally it
 * checks that migrate writes one nested document into the in-memory MongoDB.
 */
package t3.eldanex.gui.schemamapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelper.ui.AiHelperTest;
import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.TableDefinition;
import t3.utils.mapping.DefaultMappingBuilder;
import t3.utils.mapping.SchemaMapping;
import t3.utils.state.ParamBundle;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlTable;
import t3.veltavio.connection.ConnectionConfig;

/** The migration tab's mapping editor against the real PostgreSQL server (see the README for its setup). */
class MigrationEditorTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private MongoClient client;
    private AppWindow window;

    @BeforeEach
    void start() {
        // Sets app.data.dir to the per-test temporary folder before the app window is created.
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        client = MongoClients.create("mongodb://127.0.0.1:" + server.bind().getPort());
        window = AppWindow.create(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // Disposing the window's shell also disposes any dialogs still parented to it before the
        // client and server stop.
        window.getShellInstance().dispose();
        client.close();
        server.shutdown();
    }

    /**
     * Holds an error thrown inside a timer callback, which runs in the event loop and not in the
     * test method. The test asserts it is still null after each dialog.
     */
    private final Throwable[] failure = new Throwable[1];

    /** Runs the action on the source dialog once it is open, then presses its OK (closes it if the action fails). */
    private void whenOpen(Consumer<Shell> action) {
        Display display = Display.getDefault();
        Runnable[] look = new Runnable[1];
        // Re-schedules itself every 50 ms until a visible shell whose data is a source selection
        // dialog appears; the isVisible check skips a shell that is not yet shown.
        look[0] = () -> {
            for (Shell open : display.getShells()) {
                if (open.getData() instanceof SourceSelectionDialog dialog && open.isVisible()) {
                    try {
                        action.accept(open);
                        dialog.okPressed();
                    } catch (RuntimeException | AssertionError e) {
                        failure[0] = e;
                        dialog.close();
                    }
                    return;
                }
            }
            display.timerExec(50, look[0]);
        };
        display.timerExec(50, look[0]);
    }

    @Test
    void editedJoinKeepsItsJoinedDatasetsAndTheRootIsEditedFromTheTreeMenu() throws Exception {
        // Creates the migration tab with the app window's shell as parent, then connects it using
        // the sql.test.* properties.
        QueryNameTooLongException tab = new QueryNameTooLongException(new SqlMigrationFeature(), new ParamBundle("parent", window.getShellInstance()));
        tab.connect(new ConnectionConfig("test", SqlFormat.POSTGRESQL, System.getProperty("sql.test.host", "127.0.0.1"),
                Integer.getInteger("sql.test.pg.port", 5432), System.getProperty("sql.test.user", "mongodesktop"),
                System.getProperty("sql.test.password", "mongodesktop"), System.getProperty("sql.test.database", "mongodesktop")));
        // Tables are dropped children first, then recreated with one row each: customer 1, order
        // 10 for customer 1 with total 5, and one line for order 10.
        for (String sql : List.of("DROP TABLE IF EXISTS f2t_lines", "DROP TABLE IF EXISTS f2t_orders", "DROP TABLE IF EXISTS f2t_customers",
                "CREATE TABLE f2t_customers (id INT PRIMARY KEY, name TEXT)",
                "CREATE TABLE f2t_orders (id INT PRIMARY KEY, customer_id INT, total INT)",
                "CREATE TABLE f2t_lines (order_id INT, item TEXT)",
                "INSERT INTO f2t_customers VALUES (1, 'Ann')", "INSERT INTO f2t_orders VALUES (10, 1, 5)",
                "INSERT INTO f2t_lines VALUES (10, 'pen')")) {
            tab.getConnection().getDatabase().execute(() -> sql);
        }
        // Adding a unit for the customers table gives the editor a mapping whose root is that
        // table.
        tab.addUnit(new SchemaMapping(new SqlTable("public", "f2t_customers")));
        MappingComposite editor = tab.mappingComposite;
        DatasetInfo root = editor.mapping.getRoot();
        // the orders joined on the wrong column at first, the lines joined to the orders
        DatasetInfo orders = root.addChild(new DatasetInfo(new TableDefinition(new SqlTable("public", "f2t_orders")), "o"), "orders",
                true, List.of(new JoiningColumns("id", "total")));
        // addFields fills each joined dataset with its table's columns; these are the fields
        // renamed later and seen in the migrated document.
        new DefaultMappingBuilder(tab.getConnection()).addFields(orders);
        DatasetInfo lines = orders.addChild(new DatasetInfo(new TableDefinition(new SqlTable("public", "f2t_lines")), "l"), "lines",
                true, List.of(new JoiningColumns("id", "order_id")));
        new DefaultMappingBuilder(tab.getConnection()).addFields(lines);
        // Refreshes the views so the tree shows the two children added directly to the model.
        editor.refreshViews();

        // Queued before editJoin, which opens the dialog this action works on.
        whenOpen(dialog -> {
            // the join's column chosen in the cell's drop-down is taken at once
            Table joins = AiHelperTest.find(dialog, Table.class).get(0);
            joins.setSelection(0);
            Rectangle cell = joins.getItem(0).getBounds(1);
            Event click = new Event();
            // The click lands 2 pixels inside column 1 of the selected row, which is where the
            // cell's drop-down editor is opened.
            click.x = cell.x + 2;
            click.y = cell.y + 2;
            click.button = 1;
            click.count = 1;
            AiHelperTest.waitFor(() -> {
                joins.notifyListeners(SWT.MouseDown, click);
                return !AiHelperTest.find(joins, CCombo.class).isEmpty();
            });
            CCombo column = AiHelperTest.find(joins, CCombo.class).get(0);
            // Selecting customer_id by index and then firing Selection lets the combo's listener
            // store the new right column.
            column.select(List.of(column.getItems()).indexOf("customer_id"));
            column.notifyListeners(SWT.Selection, new Event());
            // The stored-as combo is the first combo offering the array choice; selecting that
            // choice and firing Selection keeps the join stored as an array.
            Combo storedAs = AiHelperTest.find(dialog, Combo.class).stream().filter(c -> c.indexOf(ItemHelper.ARRAY.description) >= 0)
                    .findFirst().orElseThrow();
            storedAs.select(storedAs.indexOf(ItemHelper.ARRAY.description));
            storedAs.notifyListeners(SWT.Selection, new Event());
            AiHelperTest.find(dialog, Text.class).get(0).setText("orders");
        });
        // Opens the join dialog for orders under the root; the queued action edits it and presses
        // OK.
        editor.editJoin(root, orders);
        assertNull(failure[0]);
        // The join is read back from the root's first child, and assertSame checks that the lines
        // join hangs under that same object.
        DatasetInfo edited = root.getChildren().get(0);
        assertEquals("customer_id", edited.getJoins().get(0).getRightColumn());
        assertSame(edited, lines.getParent());

        JoinTreeComposite tree = editor.datasetView.tree;
        // The root's data is selected before fillMenu so that the menu is built for that
        // selection.
        tree.treeViewer.setSelection(new StructuredSelection(tree.treeViewer.getTree().getItem(0).getData()));
        tree.fillMenu(tree.treeViewer.getTree().getMenu());
        whenOpen(dialog -> AiHelperTest.find(dialog, Text.class).get(0).setText("clients"));
        // The item is matched by its label, including the mnemonic ampersand.
        List.of(tree.treeViewer.getTree().getMenu().getItems()).stream().filter(i -> "&Edit root dataset properties".equals(i.getText()))
                .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
        assertNull(failure[0]);
        assertEquals("clients", editor.mapping.getTargetCollection());
        assertSame(editor.mapping.getRoot(), edited.getParent());

        // OK without a change keeps the collection, the join's field name, its array, its place and the renamed fields
        editor.mapping.getRoot().getFields().get(1).setName("fullName");
        edited.getFields().get(2).setName("amount");
        // A second child with no join columns is added to check that child order survives the
        // dialogs, and it is removed before migrating.
        DatasetInfo later = editor.mapping.getRoot().addChild(new DatasetInfo(new TableDefinition(new SqlTable("public", "f2t_lines")), "x"),
                "later", true, List.of());
        // Each empty action only presses OK, so both dialogs are confirmed unchanged.
        whenOpen(dialog -> { });
        editor.editRoot();
        whenOpen(dialog -> { });
        editor.editJoin(editor.mapping.getRoot(), editor.mapping.getRoot().getChildren().get(0));
        assertNull(failure[0]);
        assertEquals("clients", editor.mapping.getTargetCollection());
        assertEquals(List.of("orders", "later"), editor.mapping.getRoot().getChildren().stream().map(DatasetInfo::getFieldName).toList());
        editor.mapping.getRoot().removeChild(later);

        MongoCollection<Document> clients = client.getDatabase("f2").getCollection("clients");
        // migrate returns 1 for the single customer row.
        assertEquals(1, editor.mapping.migrate(tab.getConnection(), clients));
        Document ann = clients.find().first();
        // _id is generated on insert, so it is dropped before the comparison.
        ann.remove("_id");
        assertEquals(new Document("id", 1).append("fullName", "Ann").append("orders", List.of(new Document("id", 10).append("customer_id", 1)
                .append("amount", 5).append("lines", List.of(new Document("order_id", 10).append("item", "pen"))))), ann);
        tab.dispose();
    }
}
