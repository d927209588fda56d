/*
 * Copies and exports shop.orders on a MongoServer built on StandInBackend. One test checks each
 * CopyMode and DocumentCopyMode against a target that already holds _id 1. Others check that
 * exporting to a collection writes what a JSON file export writes, and that the duplicate command
 * carries indexes and the validator. Setup fills orders with _id 1 ("new") and _id 2 ("two"), adds
 * an index on v and a validator requiring v to be a string.
 */
package app.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import app.utils.tree.Operations;
import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.StandInBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.export.units.ExportUnit;
import t3.utils.transfer.model.TransferSettings;
import t3.utils.tree.Operation;

class CopyOperationTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;
    private MongoDatabase shop;

    @BeforeEach
    void start() {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new StandInBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        shop = connection.getDatabase("shop");
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2).append("v", "two")));
        shop.getCollection("orders").createIndex(new Document("v", 1));
        // collMod adds the validator after the inserts; the duplicate test later expects it in the
        // copy's collection options.
        shop.runCommand(new Document("collMod", "orders").append("validator", new Document("v", new Document("$type", "string"))));
    }

    @AfterEach
    void stop() {
        connection.close();
        server.shutdownNow();
    }

    /**
     * Each call drops target and recreates it with a clashing _id 1 whose v is "old", so every
     * mode starts from the same state. The copy runs with both trailing flags false, and target is
     * read as soon as copy returns.
     */
    private List<Document> copyInto(CopyMode mode, DocumentCopyMode documentMode) {
        shop.getCollection("target").drop();
        shop.getCollection("target").insertOne(new Document("_id", 1).append("v", "old"));
        CopyOperation.copy(shop, "orders", new TransferSettings(), shop, "target", mode, documentMode, false, false, new Operation("copy"));
        return shop.getCollection("target").find().into(new ArrayList<>());
    }

    @Test
    void appendingHandlesATakenIdAsTheDocumentModeSays() {
        // OVERWRITE_EXISTING replaces the old _id 1 with "new". SKIP keeps "old" and adds only _id
        // 2. Both new-id modes keep the old document and add both source documents, giving 3.
        // ABORT throws on the clash.
        assertEquals("new", copyInto(CopyMode.APPEND, DocumentCopyMode.OVERWRITE_EXISTING).get(0).get("v"));
        List<Document> skipped = copyInto(CopyMode.APPEND, DocumentCopyMode.SKIP);
        assertEquals(List.of("old", "two"), skipped.stream().map(d -> d.get("v")).toList());
        assertEquals(3, copyInto(CopyMode.APPEND, DocumentCopyMode.INSERT_WITH_NEW_ID_ON_CLASH).size());
        assertEquals(3, copyInto(CopyMode.APPEND, DocumentCopyMode.ALWAYS_INSERT_WITH_NEW_ID).size());
        assertThrows(IllegalStateException.class, () -> copyInto(CopyMode.APPEND, DocumentCopyMode.ABORT));
        // REPLACE_TARGET empties the target first, so no clash arises, and target-level SKIP
        // leaves the target untouched. CREATE_NEW_TARGET throws here, where target always exists.
        assertEquals(List.of("new", "two"), copyInto(CopyMode.REPLACE_TARGET, DocumentCopyMode.ABORT).stream().map(d -> d.get("v")).toList());
        assertEquals(List.of("old"), copyInto(CopyMode.SKIP, DocumentCopyMode.ABORT).stream().map(d -> d.get("v")).toList());
        assertThrows(IllegalStateException.class, () -> copyInto(CopyMode.CREATE_NEW_TARGET, DocumentCopyMode.ABORT));
    }

    @Test
    void exportOfAQueryResultToACollectionWritesTheDocumentsAFileGets() throws Exception {
        // With _id 3 and 4 added, the filter drops "new" and the sort on _id descending gives 4,
        // 3, 2. Skip 1 and limit 1 then leave only _id 3, and the {"_id": 1} projection keeps just
        // that field.
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 3).append("v", "three"), new Document("_id", 4).append("v", "four")));
        ExportUnit unit = ExportUnit.forQuery(connection, "shop", "orders", "{\"v\": {\"$ne\": \"new\"}}", "{\"_id\": 1}", "{\"_id\": -1}",
                ExportSettings.load());
        unit.getSettings().skip = 1;
        unit.getSettings().limit = 1;
        assertEquals(List.of("{\"_id\": 3}"), exportToFileAndCollection(unit));
    }

    @Test
    void exportToACollectionKeepsOnlyTheTickedFieldsAsAFileDoes() throws Exception {
        ExportUnit unit = ExportUnit.forQuery(connection, "shop", "orders", null, null, null, ExportSettings.load());
        // Ticking only _id strips v from every document in the file and the collection alike.
        unit.getSettings().fields = new ArrayList<>(List.of("_id"));
        assertEquals(List.of("{\"_id\": 1}", "{\"_id\": 2}"), exportToFileAndCollection(unit));
    }

    /** The lines of the unit's JSON file, checked to be the documents its export to shop.result wrote. */
    private List<String> exportToFileAndCollection(ExportUnit unit) throws Exception {
        // Runs the same unit twice, first as a mongoexport-style JSON file and then into
        // shop.result. It then compares the file's lines with each stored document's toJson, so
        // both targets must hold the same documents in the same order and form.
        unit.setFormat(ExportFormat.JSON_MONGOEXPORT);
        unit.setTarget(dataDir.resolve("orders.json").toString());
        unit.run(new Operation("file"));
        unit.setFormat(ExportFormat.COLLECTION);
        unit.setTarget("shop.result");
        unit.run(new Operation("collection"));
        List<String> file = Files.readAllLines(dataDir.resolve("orders.json"));
        assertEquals(file, shop.getCollection("result").find().map(Document::toJson).into(new ArrayList<>()));
        return file;
    }

    @Test
    void duplicateRunsAsAnOperationAndTakesIndexesAndValidator() throws Exception {
        Operations operations = new Operations();
        // start returns an Operation that the test polls every 50 ms for up to about 5 seconds;
        // the operation's status serves as the failure message if it has not finished.
        Operation operation = CopyCollectionCommand.start(operations, connection, "shop", "orders", connection, "archive", "orders_copy",
                CopyMode.CREATE_NEW_TARGET, DocumentCopyMode.OVERWRITE_EXISTING, true, true);
        for (int i = 0; i < 100 && !operation.isFinished(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Operation.State.FINISHED, operation.getState(), operation.getStatus());
        MongoDatabase archive = connection.getDatabase("archive");
        // The copy in archive must hold both documents, the v_1 index from setup, and the same
        // validator read from its listCollections options.
        assertEquals(2, archive.getCollection("orders_copy").countDocuments());
        assertTrue(archive.getCollection("orders_copy").listIndexes().map(d -> d.getString("name")).into(new ArrayList<>()).contains("v_1"));
        Document options = archive.listCollections().filter(Filters.eq("name", "orders_copy")).first().get("options", Document.class);
        assertEquals(new Document("v", new Document("$type", "string")), options.get("validator"));
    }
}
