package t3.utils.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;
import t3.utils.json.TextConverter;
import t3.utils.printer.PrinterFactory;
import utils.document.DocumentRoot;
import utils.document.FieldType;

class ExtendedJsonRoundTripTest {

    @Test
    void extendedJsonSurvivesServerAndBothPrinters() {
        String json = "{\"_id\": {\"$oid\": \"5f1d7a0c9b1e8a3d2c4b6a10\"}, \"n\": 7, \"big\": {\"$numberLong\": \"9000000000\"},"
                + " \"price\": {\"$numberDecimal\": \"12.50\"}, \"ratio\": 0.5, \"at\": {\"$date\": \"2024-05-01T10:15:30.250Z\"},"
                + " \"bin\": {\"$binary\": {\"base64\": \"AQID\", \"subType\": \"00\"}}, \"re\": {\"$regex\": \"^a\", \"$options\": \"i\"},"
                + " \"ts\": {\"$timestamp\": {\"t\": 5, \"i\": 1}}, \"low\": {\"$minKey\": 1}, \"tags\": [\"x\", {\"k\": null}], \"plain\": {\"a\": true}}";
        DocumentRoot root = new Content().parse(json, true);
        assertEquals(FieldType.OBJECT_ID, root.getChild("_id").getType());
        assertEquals(FieldType.NUMBER_LONG, root.getChild("big").getType());
        assertEquals(FieldType.OBJECT, root.getChild("plain").getType());
        assertEquals("tags.1.k", root.resolve("tags.1.k").getPath());
        assertEquals(new Binary((byte) 0x80, new byte[] {1}), DocumentConverter.toDocument(
                new Content().parse("{\"u\": {\"$binary\": {\"base64\": \"AQ==\", \"subType\": \"80\"}}}", true)).get("u"));

        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            MongoCollection<Document> coll = client.getDatabase("db").getCollection("docs");
            coll.insertOne(DocumentConverter.toDocument(root));
            Document stored = coll.find().first();
            assertEquals(new ObjectId("5f1d7a0c9b1e8a3d2c4b6a10"), stored.get("_id"));
            assertEquals(9000000000L, stored.get("big"));
            assertEquals(Decimal128.parse("12.50"), stored.get("price"));
            assertEquals(new Date(1714558530250L), stored.get("at"));
            assertEquals(new Binary((byte) 0, new byte[] {1, 2, 3}), stored.get("bin"));
            assertEquals(new BsonTimestamp(5, 1), stored.get("ts"));
            assertInstanceOf(MinKey.class, stored.get("low"));

            DocumentRoot back = DocumentConverter.fromDocument(stored);
            TextConverter printer = new TextConverter();
            String compact = printer.print(back, PrinterFactory.createCompactPrinter());
            String indented = printer.print(back, PrinterFactory.createIndentingPrinter());
            assertEquals(1, compact.lines().count());
            assertEquals("    \"n\": 7,", indented.lines().skip(2).findFirst().get());
            for (String text : List.of(compact, indented)) {
                Document again = DocumentConverter.toDocument(new Content().parse(text, true));
                assertEquals(stored, again);
            }
            assertEquals(new BsonRegularExpression("^a", "i"), DocumentConverter.toDocument(new Content().parse(compact, true)).get("re"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void badExtendedValuesAndIncompleteDocumentsFail() {
        JsonParseException2 e = assertThrows(JsonParseException2.class, () -> new Content().parse("{\"n\": {\"$numberInt\": \"12x\"}}", true));
        assertEquals("$numberInt field value is not valid.", e.getMessage());
        JsonParseException2 cut = assertThrows(JsonParseException2.class, () -> new Content().parse("{\"a\": [1,\n 2", 0, true));
        assertEquals(12, cut.getPosition());
        assertEquals(2, cut.getLine());
        // a wrapper with an extra key stays a plain object
        assertEquals(FieldType.OBJECT, new Content().parse("{\"x\": {\"$oid\": \"5f1d7a0c9b1e8a3d2c4b6a10\", \"y\": 1}}", true).getChild("x").getType());
    }
}
