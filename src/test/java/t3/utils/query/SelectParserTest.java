/*
 * Tests SelectParser against an in-memory MongoDB server started once for the whole class. SQL
 * text becomes a SqlTranslation, which reports whether it needs an aggregation and runs itself
 * against the shared database. Plain selects must become a find with a projection and a filter,
 * while GROUP BY and JOIN must become aggregations. Unsupported or broken SQL must raise
 * MongoAppController with a message that names the problem.
 */
package t3.utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.errors.MongoAppController;

class SelectParserTest {
    private static MongoServer server;
    private static MongoClient client;
    private static MongoDatabase db;

    @BeforeAll
    static void start() {
        // bind() takes a free local port, which the client URI then uses, so the tests never
        // depend on a fixed port.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        db = client.getDatabase("shop");
        // Status A holds pen 5, pad 30 and cap 8, which total 43, the sum the grouping test
        // expects; B has ink 12 and C has box 20.
        String[][] items = {{"pen", "A", "5"}, {"ink", "B", "12"}, {"pad", "A", "30"}, {"cap", "A", "8"}, {"box", "C", "20"}};
        for (String[] i : items) {
            db.getCollection("items").insertOne(new Document("name", i[0]).append("status", i[1]).append("qty", Integer.parseInt(i[2])));
        }
        // Only pen and pad have stock rows, on shelves 3 and 7.
        db.getCollection("stock").insertOne(new Document("item", "pen").append("shelf", 3));
        db.getCollection("stock").insertOne(new Document("item", "pad").append("shelf", 7));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    private static List<Object> names(SqlTranslation query) {
        // Keeps each row's name in result order, so assertions check order as well as content.
        return query.run(db).into(new ArrayList<>()).stream().map(d -> d.get("name")).collect(Collectors.toList());
    }

    @Test
    void selectWithWhereOrderByLimitRunsAsFind() {
        // Trace: AND binds tighter than OR, so rows match (status A and qty at least 6) or name
        // box, which gives pad 30, box 20 and cap 8 but not pen 5. ORDER BY qty DESC puts pad
        // first, OFFSET 1 skips it, and LIMIT 2 keeps box and cap.
        SqlTranslation query = SelectParser.parse(
                "SELECT i.name, qty FROM items i WHERE status = 'A' AND NOT (qty < 6) OR name IN ('box') ORDER BY qty DESC LIMIT 2 OFFSET 1");
        assertFalse(query.isAggregate());
        // The alias prefix i. is dropped from the projected field, and _id is excluded because it
        // was not selected.
        assertEquals(Document.parse("{name: 1, qty: 1, _id: 0}"), query.getProjection());
        // NOT (qty < 6) uses the opposite operator rather than $not
        assertTrue(query.getFilter().toJson().contains("\"$gte\": 6"), query.getFilter().toJson());
        assertEquals(List.of("box", "cap"), names(query));
        // With no ORDER BY, the expected order is that of insertion: ink, then box.
        assertEquals(List.of("ink", "box"), names(SelectParser.parse("SELECT name FROM items WHERE status != 'A'")));
    }

    @Test
    void groupAndJoinRunAsAggregation() {
        // Every row passes qty > 1. The sums are A 43, B 12 and C 20, so HAVING SUM(qty) > 20
        // keeps only A, with its 3 rows counted.
        SqlTranslation grouped = SelectParser.parse("SELECT status, SUM(qty), COUNT(*) FROM items WHERE qty > 1 GROUP BY status HAVING SUM(qty) > 20 ORDER BY status");
        assertTrue(grouped.isAggregate());
        List<Document> totals = grouped.run(db).into(new ArrayList<>());
        // Result fields are named after the SQL expressions, such as SUM(qty) and COUNT(*).
        assertEquals(List.of(Document.parse("{status: 'A', 'SUM(qty)': 43, 'COUNT(*)': 3}")), totals);
        // HAVING may test the grouping column through the table alias, filtering groups by their
        // key.
        SqlTranslation qualified = SelectParser.parse("SELECT i.status, SUM(qty) FROM items i GROUP BY i.status HAVING i.status = 'A'");
        assertEquals(List.of(Document.parse("{status: 'A', 'SUM(qty)': 43}")), qualified.run(db).into(new ArrayList<>()));

        // Joining on name = item pairs pen with shelf 3 and pad with shelf 7; s.shelf > 5 keeps
        // only pad, and the stock fields come back nested under the alias s.
        SqlTranslation joined = SelectParser.parse("SELECT * FROM items AS i INNER JOIN stock s ON i.name = s.item WHERE s.shelf > 5");
        List<Document> rows = joined.run(db).into(new ArrayList<>());
        assertEquals(1, rows.size());
        assertEquals("pad", rows.get(0).get("name"));
        assertEquals(7, rows.get(0).get("s", Document.class).get("shelf"));
    }

    @Test
    void unsupportedSqlPointsAtTheProblem() {
        // Comparing a single-quoted literal with a double-quoted one is rejected with a hint on
        // how identifiers must be quoted.
        MongoAppController e = assertThrows(MongoAppController.class, () -> SelectParser.parse("SELECT name FROM items WHERE 'A' = \"A\""));
        assertTrue(e.getMessage().contains("please use [ ] and ` ` for identifiers"), e.getMessage());
        // The cross join carries an ON clause, which is reported as not needed.
        MongoAppController cross = assertThrows(MongoAppController.class, () -> SelectParser.parse("SELECT * FROM items CROSS JOIN stock ON qty = shelf"));
        assertTrue(cross.getMessage().startsWith("CROSS JOIN does not require an ON expression"), cross.getMessage());
        MongoAppController typo = assertThrows(MongoAppController.class, () -> SelectParser.parse("SELECT name FROM items WHERE qty >"));
        // The statement is 34 characters long, so column 35 is the position just past its end,
        // where a value was expected after >.
        assertEquals("Unexpected token: end of statement, expected a value or a field name (line 1, column 35)", typo.getMessage());
    }
}
