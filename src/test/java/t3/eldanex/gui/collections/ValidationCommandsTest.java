/*
 * Checks ValidationCommands.read and apply against a MongoServer with a StandInBackend, reached
 * through the MongoDB driver on the port the server binds. Each test gets a fresh server in which
 * shop.orders holds one document. stop closes the client before shutting the server down.
 */
package t3.eldanex.gui.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.BsonDocument;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.StandInBackend;

class ValidationCommandsTest {

    private MongoServer server;
    private MongoClient client;
    private MongoDatabase database;

    @BeforeEach
    void start() {
        server = new MongoServer(new StandInBackend());
        client = MongoClients.create("mongodb://127.0.0.1:" + server.bind().getPort());
        database = client.getDatabase("shop");
        // The insert creates orders, which read and collMod need. The collection "missing" is
        // never created.
        database.getCollection("orders").insertOne(new Document("a", 1));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    @Test
    void savedSettingsReadBack() {
        CollectionValidation current = ValidationCommands.read(database, "orders");
        assertNull(current.error);
        assertTrue(current.isDefault());

        CollectionValidation wanted = new CollectionValidation();
        wanted.validationLevel = "moderate";
        wanted.validationAction = "warn";
        wanted.validator = BsonDocument.parse("{a: {$exists: true}}");
        // apply returns true on success and leaves wanted.error null. Reading again must give the
        // same level, action and validator.
        assertTrue(ValidationCommands.apply(database, "orders", current, wanted));
        assertNull(wanted.error);

        CollectionValidation saved = ValidationCommands.read(database, "orders");
        assertTrue(saved.hasSameValidation(wanted));
        assertEquals("moderate", saved.validationLevel);
    }

    @Test
    void unchangedSettingsSendNoCommandAndARefusalIsKept() {
        // collMod on a collection that does not exist is refused by the server
        CollectionValidation current = ValidationCommands.read(database, "missing");
        // Neither side has a validator, so apply sends nothing and returns true even though the
        // collection is absent.
        assertTrue(ValidationCommands.apply(database, "missing", current, new CollectionValidation()), "no validator on either side");
        CollectionValidation wanted = new CollectionValidation();
        wanted.validator = new BsonDocument();
        // an empty validator is the same as none, so nothing is sent
        assertTrue(ValidationCommands.apply(database, "missing", current, wanted));
        assertNull(wanted.error);

        // A changed action makes the settings differ, so a command is sent. The server refuses it
        // for the absent collection, apply returns false, and the refusal is kept in wanted.error.
        wanted.validationAction = "warn";
        assertFalse(ValidationCommands.apply(database, "missing", current, wanted));
        assertNotNull(wanted.error);
    }
}
