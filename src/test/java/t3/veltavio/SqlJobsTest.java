/*
 * Integration tests for the SQL side of the program: per-type value conversion, reading a
 * PostgreSQL table into documents, and skipping rows that fail conversion. They also cover
 * building a default mapping with joins and migrating it into a MongoDB collection, and exporting
 * a collection into a MariaDB table. MongoDB is an in-memory server started once for the class and
 * shared by every test. The SQL connections are opened per test, with host, credentials and ports
 * taken from system properties or local defaults. Each SQL test drops and recreates its own tables
 * first, so reruns start from the same data.
 */
package t3.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.JoiningColumns;
import t3.utils.datasets.TableDefinition;
import t3.utils.mapping.DefaultMappingBuilder;
import t3.utils.mapping.SchemaMapping;
import t3.utils.sqlexport.ExportItem;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.ResultCursor;
import t3.veltavio.model.DocumentTable;
import utils.document.FieldType;

/** The SQL jobs against the real PostgreSQL and MariaDB servers (see the README for their setup). */
class SqlJobsTest {

    /**
     * Static, so one server and client serve all tests; collections written in database "i13" stay
     * for the rest of the run.
     */
    static MongoServer server;
    static MongoClient client;

    @BeforeAll
    static void mongo() {
        server = new MongoServer(new MemoryBackend());
        // The client connects to the port read back from the bound address, so it follows
        // whichever port bind chose.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    /**
     * Each setting can be overridden with a system property. The port uses the given property
     * name, else the default; for example, -Dsql.test.pg.port=5433 moves only the PostgreSQL
     * tests.
     */
    static SqlConnection open(SqlFormat format, String portProperty, int port) throws SqlExecutionException {
        String user = System.getProperty("sql.test.user", "mongodesktop");
        return SqlConnection.open(new ConnectionConfig("test", format, System.getProperty("sql.test.host", "127.0.0.1"),
                Integer.getInteger(portProperty, port), user, System.getProperty("sql.test.password", "mongodesktop"),
                System.getProperty("sql.test.database", "mongodesktop")));
    }

    static SqlConnection postgres() throws SqlExecutionException {
        return open(SqlFormat.POSTGRESQL, "sql.test.pg.port", 5432);
    }

    @Test
    void valueConverterPerType() {
        assertEquals("12.5", ValueConverter.forType(FieldType.STRING).fromDecimal(new BigDecimal("12.5")));
        assertEquals(true, ValueConverter.forType(FieldType.BOOLEAN).fromString("yes"));
        assertEquals(new BsonRegularExpression("^a"), ValueConverter.forType(FieldType.REGEX).fromString("^a"));
        // The NULL type turns any input into null.
        assertNull(ValueConverter.forType(FieldType.NULL).fromInteger(3));
        assertEquals(new Binary(new byte[] {1}), ValueConverter.forType(FieldType.BINARY).fromBytes(new byte[] {1}));
        assertEquals(new ObjectId("5f1b2c3d4e5f60718293a4b5"), ValueConverter.forType(FieldType.OBJECT_ID).fromString("5f1b2c3d4e5f60718293a4b5"));
        assertEquals(3.0, ValueConverter.forType(FieldType.NUMBER).fromString("3"));
        assertEquals(new Decimal128(new BigDecimal("1.25")), ValueConverter.forType(FieldType.NUMBER_DECIMAL).fromString("1.25"));
        // 4294967297 is 2^32 + 1, and the expected 1 is its low 32 bits, so a long is narrowed to
        // an int rather than rejected.
        assertEquals(1, ValueConverter.forType(FieldType.NUMBER_INT).fromLong(4294967297L));
        // 2.9 becomes 2, so the double is truncated toward zero, not rounded.
        assertEquals(2L, ValueConverter.forType(FieldType.NUMBER_LONG).fromDouble(2.9));
        assertEquals(1L, ValueConverter.forType(FieldType.NUMBER_LONG).fromBoolean(true));
        assertEquals(new Document("a", 1), ValueConverter.forType(FieldType.OBJECT).fromString("{\"a\": 1}"));
        // The zero epoch date is expected, so this text is read as UTC.
        assertEquals(new Date(0), ValueConverter.forType(FieldType.DATE).fromString("1970-01-01 00:00:00"));
        assertEquals("x", ValueConverter.forType(FieldType.MIXED).fromString("x"));
        // 2147483648 is one past Integer.MAX_VALUE. From a string the overflow throws, unlike the
        // narrowing from a long above.
        assertThrows(UnsupportedConversionException.class, () -> ValueConverter.forType(FieldType.NUMBER_INT).fromString("2147483648"));
        assertThrows(UnsupportedConversionException.class, () -> ValueConverter.forType(FieldType.MAX_KEY).fromString("x"));
    }

    @Test
    void readsRowsAsDocuments() throws Exception {
        try (SqlConnection c = postgres()) {
            c.getDatabase().execute(() -> "DROP TABLE IF EXISTS i13_rows");
            c.getDatabase().execute(() -> "CREATE TABLE i13_rows (id INT, price NUMERIC(6,2), name TEXT, seen TIMESTAMP, ok BOOLEAN, data BYTEA, note TEXT)");
            // In SQL this literal is '\x0102', PostgreSQL's hex form for a bytea holding bytes 1
            // and 2.
            c.getDatabase().execute(() -> "INSERT INTO i13_rows VALUES (1, 9.50, 'a', '2024-01-02 03:04:05', true, '\\x0102', NULL)");
            DocumentTable table = TableReader.read(c, "public", null, "i13_rows").await();
            assertEquals(7, table.getColumns().size());
            Document row = t3.utils.json.DocumentConverter.toDocument(table.getSample().get(0));
            // The NULL note column has no key in the expected document, so null columns are left
            // out. The NUMERIC price keeps its scale as Decimal128 9.50, and the timestamp is read
            // as UTC.
            assertEquals(new Document("id", 1).append("price", new Decimal128(new BigDecimal("9.50"))).append("name", "a")
                    .append("seen", Date.from(java.time.Instant.parse("2024-01-02T03:04:05Z"))).append("ok", true)
                    .append("data", new Binary(new byte[] {1, 2})), row);
        }
    }

    @Test
    void rowThatCannotBeConvertedIsSkipped() throws Exception {
        // The first row's 'x' cannot become an int, so only the row with '7' may come through.
        try (SqlConnection c = postgres(); ResultCursor cursor = c.getDatabase().query("SELECT 'x' AS n UNION ALL SELECT '7'", List.of())) {
            RowMapping mapping = new RowMapping().add("n", "n", FieldType.NUMBER_INT);
            List<Document> docs = new ArrayList<>();
            try (QueryResultIterator rows = new QueryResultIterator(c.getDatabase().getInstantConverter(), cursor, mapping, List.of("n"))) {
                // The iterator yields null for a row it cannot convert instead of throwing, so
                // nulls are filtered out here.
                rows.stream().filter(d -> d != null).forEach(d -> docs.add(t3.utils.json.DocumentConverter.toDocument(d)));
            }
            assertEquals(List.of(new Document("n", 7)), docs);
        }
    }

    @Test
    void defaultMappingWithJoinMigratesIntoOneCollection() throws Exception {
        try (SqlConnection c = postgres()) {
            for (String sql : List.of("DROP TABLE IF EXISTS i13_lines", "DROP TABLE IF EXISTS i13_orders", "DROP TABLE IF EXISTS i13_customers",
                    "CREATE TABLE i13_customers (id INT PRIMARY KEY, name TEXT)",
                    "CREATE TABLE i13_orders (id INT PRIMARY KEY, customer_id INT REFERENCES i13_customers(id), total INT)",
                    "CREATE TABLE i13_lines (order_id INT, item TEXT)",
                    "INSERT INTO i13_customers VALUES (1, 'Ann'), (2, 'Bob')",
                    "INSERT INTO i13_orders VALUES (10, 1, 5), (11, 2, 7)",
                    "INSERT INTO i13_lines VALUES (10, 'pen'), (10, 'ink')")) {
                c.getDatabase().execute(() -> sql);
            }
            SchemaMapping mapping = new SchemaMapping(new SqlTable("public", "i13_orders"));
            // populate follows the foreign key from i13_orders.customer_id to i13_customers.id,
            // adding the customers table as the root's first child dataset.
            new DefaultMappingBuilder(c).populate(mapping);
            DatasetInfo customers = mapping.getRoot().getChildren().get(0);
            assertEquals("i13_customers", customers.getFieldName());
            assertEquals("customer_id", customers.getJoins().get(0).getLeftColumn());
            assertEquals("id", customers.getJoins().get(0).getRightColumn());

            customers.setFieldName("customer");
            // The root fields are id, customer_id and total, in that order, so index 2 renames
            // total to amount.
            mapping.getRoot().getFields().get(2).setName("amount");
            DatasetInfo lines = new DatasetInfo(new TableDefinition(new SqlTable("public", "i13_lines")), "l");
            // The lines are joined on orders.id = lines.order_id, and the expected document below
            // holds them as a list under "lines".
            mapping.getRoot().addChild(lines, "lines", true, List.of(new JoiningColumns("id", "order_id")));
            new DefaultMappingBuilder(c).addFields(lines);
            // Dropping the first field, order_id, leaves only item in each line document.
            lines.getFields().remove(0);

            // The mapping goes through toMap and fromMap before migrating, so the test also checks
            // that the map form keeps every edit made above.
            SchemaMapping restored = SchemaMapping.fromMap(mapping.toMap());
            MongoCollection<Document> target = client.getDatabase("i13").getCollection("orders");
            // Two orders give two documents; order 11 has no lines.
            assertEquals(2, restored.migrate(c, target));
            Document first = target.find(new Document("id", 10)).first();
            // _id is generated at insert, so it is removed before comparing.
            first.remove("_id");
            assertEquals(new Document("id", 10).append("customer_id", 1).append("amount", 5)
                    .append("customer", new Document("id", 1).append("name", "Ann"))
                    .append("lines", List.of(new Document("item", "pen"), new Document("item", "ink"))), first);
        }
    }

    @Test
    void exportsCollectionWithNestedFields() throws Exception {
        MongoCollection<Document> people = client.getDatabase("i13").getCollection("people");
        people.insertOne(new Document("name", "Ann").append("age", 30).append("address", new Document("city", "Oslo").append("zip", 150))
                .append("tags", List.of("a", "b")));
        try (SqlConnection c = open(SqlFormat.MARIADB, "sql.test.mariadb.port", 3306)) {
            c.getDatabase().execute(() -> "DROP TABLE IF EXISTS i13_people");
            ExportItem item = new ExportItem(people);
            item.setTableName("i13_people");
            item.getMappings().get(0).setIncluded(false);
            // 1 is the count reported for the single document in the collection.
            assertEquals(1, item.getExportOptions().apply(c));
            // The nested address fields come out as the columns address_city and address_zip, and
            // the tags list as one column.
            try (ResultCursor rows = c.getDatabase().query("SELECT name, age, address_city, address_zip, tags FROM i13_people WHERE age = ?", List.of(30))) {
                assertTrue(rows.hasNext());
                List<Object> values = rows.currentRow().stream().map(v -> v.value()).toList();
                // The tags list is stored as JSON text rather than as separate rows or columns.
                assertEquals(List.of("Ann", 30, "Oslo", 150, "[\"a\", \"b\"]"), values);
            }
        }
    }
}
