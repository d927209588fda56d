package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionRegistryTest {

    @TempDir
    Path dir;

    @Test
    void savedConnectionsComeBackAfterRestart() {
        Path file = dir.resolve("connections.json");
        Connection2 c = Connection2.fromUri("mongodb://bob:secret@db.example:27017/?authSource=admin");
        c.setName("Orders");
        new ConnectionRegistry(() -> file).save(c);

        ConnectionRegistry restarted = new ConnectionRegistry(() -> file);
        Connection2 back = restarted.find(c.getId());
        assertEquals("Orders", back.getName());
        assertEquals("secret", back.getPassword().asString());

        restarted.remove(c.getId());
        assertTrue(new ConnectionRegistry(() -> file).getAll().isEmpty());
    }

    @Test
    void aDamagedFileIsNeverWrittenOver() throws Exception {
        Path file = dir.resolve("connections.json");
        Files.writeString(file, "{\"connections\": [");
        ConnectionRegistry registry = new ConnectionRegistry(() -> file);
        assertThrows(RuntimeException.class, registry::getAll);
        assertThrows(RuntimeException.class, () -> registry.save(Connection2.fromUri("mongodb://db.example:27017")));
        assertEquals("{\"connections\": [", Files.readString(file));
    }

    @Test
    void exportAndImportRoundTripWithoutPasswords() throws Exception {
        ConnectionRegistry registry = new ConnectionRegistry(() -> dir.resolve("connections.json"));
        Connection2 c = Connection2.fromUri("mongodb://bob:secret@db.example:27017/?authSource=admin&tls=true");
        c.setName("Orders");
        registry.save(c);
        Path export = dir.resolve("export.json");
        ConnectionRegistry.exportTo(export, registry.getAll());
        assertTrue(!Files.readString(export).contains("secret"));

        List<Connection2> imported = registry.importFrom(export);
        assertEquals(1, imported.size());
        Connection2 copy = imported.get(0);
        assertNotEquals(c.getId(), copy.getId());
        assertEquals("Orders", copy.getName());
        assertEquals(c.toUri(false), copy.toUri(false));
        assertTrue(copy.getPassword().isEmpty());
        assertEquals(2, new ConnectionRegistry(() -> dir.resolve("connections.json")).getAll().size());
    }
}
