package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoException;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ServerAddress;

class ConnectionTest {

    private MongoServer server;
    private String uri;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        uri = "mongodb://127.0.0.1:" + address.getPort();
    }

    @AfterEach
    void stop() {
        server.shutdownNow();
    }

    @Test
    void connectReadsVersionAndDatabases() {
        Connection c = new Connection(Connection2.fromUri(uri));
        c.connect();
        try {
            c.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));
            c.refresh();
            assertTrue(c.isConnected());
            assertFalse(c.getServerVersion().isEmpty());
            assertTrue(c.getDatabaseNames().contains("shop"));
            assertEquals("127.0.0.1:" + server.getLocalAddress().getPort(), c.getName());
        } finally {
            c.close();
        }
        assertFalse(c.isConnected());
    }

    @Test
    void connectToNoServerFailsAndStaysClosed() {
        int port = server.getLocalAddress().getPort();
        server.shutdownNow();
        Connection c = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + port + "/?serverSelectionTimeoutMS=300"));
        assertThrows(MongoException.class, c::connect);
        assertFalse(c.isConnected());
    }

    @Test
    void settingsSurviveUriAndDocument() {
        Connection2 c = Connection2.fromUri("mongodb://ann:p%22w@h1:27018,h2/?authSource=admin&authMechanism=SCRAM-SHA-256"
                + "&replicaSet=rs0&tls=true&readPreference=secondary&readPreferenceTags=dc:east,rack:1");
        Connection2 back = Connection2.fromDocument(Document.parse(c.toDocument(true).toJson()));
        assertEquals(c.toUri(true), back.toUri(true));
        assertEquals("p\"w", back.getPassword().asString());
        assertEquals(AuthMechanism.SHA256, back.getAuthMechanism());
        assertEquals("secondary {dc : east, rack : 1}", t3.utils.connman.readpref.ReadPreferences.fromDetails(back).orElseThrow());
        assertFalse(c.toUri(false).contains("p%22w"));
    }

    @Test
    void testConnectionOfANewConnectionReportsTheServerReached() throws InterruptedException {
        Display display = Display.getDefault();
        ConnectionSettingsDialog dialog = new ConnectionSettingsDialog(new Shell(display), new Connection2());
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.nameText.setText("new");
            String address = "127.0.0.1:" + server.getLocalAddress().getPort();
            @SuppressWarnings("unchecked")
            List<Object> servers = (List<Object>) dialog.serversViewer.getInput();
            servers.add(ServerAddress.parse(address));
            String[] message = {null};
            display.timerExec(50, new Runnable() {
                @Override
                public void run() {
                    for (Shell s : display.getShells()) {
                        if ("Test Connection".equals(s.getText())) {
                            message[0] = findLabel(s);
                            s.close();
                            return;
                        }
                    }
                    display.timerExec(50, this);
                }
            });
            dialog.buttonPressed(IDialogConstants.CLIENT_ID + 1);
            long deadline = System.currentTimeMillis() + 10_000;
            while (message[0] == null && System.currentTimeMillis() < deadline) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals("Connected to " + address + ".", message[0]);
        } finally {
            dialog.getShell().getParent().dispose();
        }
    }

    private static String findLabel(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Label l && l.getText().startsWith("Conn")) {
                return l.getText();
            }
            if (c instanceof Composite child && findLabel(child) != null) {
                return findLabel(child);
            }
        }
        return null;
    }
}
