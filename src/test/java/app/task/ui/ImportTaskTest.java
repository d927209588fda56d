/*
 * Saves a collection import tab as a task, closes the tab, reopens it through TasksView and checks
 * the reopened tab's name, task kind and target connection, with nothing left to save. Each test
 * gets its own data directory and in-memory server. The connection settings are saved in the
 * registry as well as the live connection being registered, and the window is opened before the
 * test builds its tab.
 */
package app.task.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.UUID;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.AppWindow;
import t3.tasks.TaskRecord;
import t3.tasks.TaskRepository;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.ImportTabsTest;

/** An import tab saved as a task (behind the licence check) opens again from the Tasks tab. */
class ImportTaskTest {

    private MongoServer server;
    private Connection connection;
    private AppWindow window;

    @BeforeEach
    void open(@TempDir Path dataDir) {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        Connection2 settings = Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort());
        // Saved in the registry as well as registered below.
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
    void aSavedImportTaskOpensWithItsConnectionsAndNothingUnsaved() {
        // importInto returns the new tab for the COLLECTION_IMPORT kind.
        CollectionImportTab tab = (CollectionImportTab) window.getController().importInto(TaskKind.COLLECTION_IMPORT, null);
        tab.setSourceConnection(connection);
        tab.setTargetConnection(connection);
        TaskSpec spec = tab.getTaskWizard();
        UUID id = UUID.randomUUID();
        // Stores the task under the random id, which find then uses to load it again.
        spec.saveAs("Copy people", id, null);
        // Disposing the tab means the reopened tab is a new one built from the stored task.
        tab.getTabItem().dispose();

        TaskSpec reopened = TasksView.openTask(TaskRepository.getInstance().find(id, null));
        ManagedTabItem item = reopened.getTab();
        // The target connection is set after the tab opens, so the test waits for it before
        // checking.
        ImportTabsTest.waitFor(() -> ((CollectionImportTab) item.getContent()).getTargetConnection() != null);
        assertEquals("Copy people", item.getText());
        assertEquals(TaskKind.COLLECTION_IMPORT, TaskRepository.getInstance().find(id, null).getType());
        // canSave false means the reopened tab matches the stored task.
        assertFalse(reopened.canSave(), "the task is saved as it stands");
        assertEquals(connection, ((CollectionImportTab) item.getContent()).getTargetConnection());
    }
}
