/*
 * Restores a saved SQL import tab against a PostgreSQL server whose address and login come from
 * system properties, and checks both the column mappings it shows and the documents it imports.
 * Setup recreates the import_people table with two rows, saves a SQL connection config, registers
 * an in-memory MongoServer connection and opens the window. The test builds an ImportUnit with
 * four column mappings, restores it as a tab through ImportTabsTest.restore, waits for the table's
 * columns to be read, then runs a copy of the unit through ImportTabsTest.run and compares the
 * shop.people collection. The window is disposed before the connection and server close.
 */
package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.collectionimport.ImportTabsTest;
import t3.utils.export.model.ImportUnit;
import t3.utils.export.options.NullHandling;
import t3.utils.tree.Operation;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.ConnectionConfig;
import utils.document.FieldType;

/**
 * A saved SQL import tab comes back, reads its table's columns from PostgreSQL (see the README for
 * the server's setup) keeping the saved column mappings, and imports the table as they and its
 * NULL handling say.
 */
class SqlImportTabTest {

    private MongoServer server;
    private Connection connection;
    private AppWindow window;

    @BeforeEach
    void open(@TempDir Path dataDir) throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        // Each setting can be overridden with a -D system property; the defaults point at a local
        // server.
        String host = System.getProperty("sql.test.host", "127.0.0.1");
        int port = Integer.getInteger("sql.test.pg.port", 5432);
        String user = System.getProperty("sql.test.user", "mongodesktop");
        String password = System.getProperty("sql.test.password", "mongodesktop");
        String database = System.getProperty("sql.test.database", "mongodesktop");
        try (java.sql.Connection jdbc = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + database, user, password);
                Statement sql = jdbc.createStatement()) {
            // The table is dropped and recreated so each run starts from the same two rows, with a
            // NULL note for row 1 and a NULL age for row 2.
            sql.execute("DROP TABLE IF EXISTS import_people");
            sql.execute("CREATE TABLE import_people (id integer PRIMARY KEY, first_name text, last_name text, age integer, note text)");
            sql.execute("INSERT INTO import_people VALUES (1, 'Ann', 'Lee', 31, NULL), (2, 'Bob', 'Roe', NULL, 'vip')");
        }
        // The test later takes loadAll().get(0), which relies on this being the only config saved
        // in the fresh data directory.
        ConnectionConfig.save(new ConnectionConfig("pg", SqlFormat.POSTGRESQL, host, port, user, password, database));
        server = new MongoServer(new MemoryBackend());
        Connection2 settings = Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort());
        ConnectionRegistry.getInstance().save(settings);
        connection = new Connection(settings);
        connection.connect();
        ConnectionRegistry.getInstance().register(connection);
        window = AppWindow.create(Display.getDefault());
        window.open();
    }

    @AfterEach
    void close() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
    }

    @Test
    void aSavedSqlImportKeepsItsColumnMappingsAndImportsTheTableWithNulls() throws Exception {
        ImportUnit unit = new ImportUnit();
        unit.setSourceConnectionId(ConnectionConfig.loadAll().get(0).getId());
        unit.setSourceSchema("public");
        unit.setSourceTable("import_people");
        // note has no mapping, and age is int4 mapped to a string field, so 31 must arrive as
        // "31".
        unit.setColumnMappings(List.of(new ColumnMapping("id", "int4", "_id", FieldType.NUMBER_INT),
                new ColumnMapping("first_name", "text", "name.first", FieldType.STRING),
                new ColumnMapping("last_name", "text", "name.last", FieldType.STRING),
                new ColumnMapping("age", "int4", "age", FieldType.STRING)));
        // STORE_NULL writes the field with a null value instead of leaving it out, so row 2 gets
        // age null.
        unit.getOptions().setNullHandling(NullHandling.STORE_NULL);
        unit.getTargetSettings().setConnectionId(connection.getId());
        unit.getTargetSettings().setDatabase("shop");
        unit.getTargetSettings().setCollection("people");
        TabState state = new TabState();
        state.put("importUnit", unit.toMap());
        state.put("unsavedChanges", false);
        state.put("connectionId", connection.getId().toString());

        SqlImportTab tab = (SqlImportTab) ImportTabsTest.restore(window, state);
        // The viewer's input turns into a TableSchema once the columns are read; the test treats
        // an editable first column as the point the load is done.
        ImportTabsTest.waitFor(() -> tab.columnViewer.getInput() instanceof TableSchema schema
                && schema.getColumns().get(0).isEditable());
        List<ColumnNode> columns = ((TableSchema) tab.columnViewer.getInput()).getColumns();
        // Each column prints as name>field when included and name- when not, so note, which has no
        // mapping, shows as excluded.
        assertEquals("id>_id first_name>name.first last_name>name.last age>age note-", columns.stream()
                .map(c -> c.getName() + (c.isIncluded() ? ">" + c.getFieldName() : "-")).collect(Collectors.joining(" ")),
                "the table's columns are read again; those not mapped are not imported");

        // A copy of the tab's unit is handed to the job rather than the unit itself.
        Operation operation = ImportTabsTest.run(window, tab.importUnit.copy());
        assertEquals(Operation.State.FINISHED, operation.getState(), String.valueOf(operation.getFailure()));
        // The dotted names name.first and name.last become one embedded name document.
        assertEquals(List.of(new Document("_id", 1).append("name", new Document("first", "Ann").append("last", "Lee")).append("age", "31"),
                new Document("_id", 2).append("name", new Document("first", "Bob").append("last", "Roe")).append("age", null)),
                connection.getDatabase("shop").getCollection("people").find().into(new ArrayList<>()));
    }
}
