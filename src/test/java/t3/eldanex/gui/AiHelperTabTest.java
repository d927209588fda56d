package t3.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.eldanex.gui.aihelper.ui.AiHelperTest.find;
import static t3.eldanex.gui.aihelper.ui.AiHelperTest.toolItem;
import static t3.eldanex.gui.aihelper.ui.AiHelperTest.waitFor;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.aihelper.ui.AiHelperTest;
import t3.stubs.AiStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.llm.LlmProvider;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

class AiHelperTabTest {

    @TempDir
    Path dataDir;
    private MongoServer server;
    private Connection connection;
    private AppWindow window;
    private AiStandIn standIn;

    @BeforeEach
    void start() throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        server = new MongoServer(new MemoryBackend());
        connection = new Connection(Connection2.fromUri("mongodb://127.0.0.1:" + server.bind().getPort()));
        connection.connect();
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ada").append("age", 36));
        window = AppWindow.create(Display.getDefault());
        standIn = AiStandIn.start(0, "secret");
        AiHelperTest.use(standIn, LlmProvider.OPENAI, "secret");
    }

    @AfterEach
    void stop() {
        window.getShellInstance().dispose();
        connection.close();
        server.shutdownNow();
        standIn.stop();
        AiHelperTest.forgetSettings();
    }

    @Test
    void questionBesideTheQueryIsAnsweredFromTheCollectionsFieldsAndInsertedIntoTheQueryBar() {
        ConnectionRegistry.getInstance().register(connection);
        CollectionEditor editor = new CollectionEditor(window.getShellInstance(), connection, "shop", "people");
        editor.runQuery();
        waitFor(() -> editor.getDocumentViewer().getStatus().endsWith(" ms"));

        editor.aiHelper.getInput().setPromptText("people with age over 30");
        find(editor.aiHelper, Button.class).stream().filter(b -> "Send".equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        waitFor(() -> editor.aiHelper.getPanel().getMessages().size() == 2);
        ChatMessage answer = editor.aiHelper.getPanel().getMessages().get(1);
        // the stand-in builds its filter from the fields that the tab's documents have
        assertEquals("{\"age\":{\"$gt\":30}}", answer.getText());
        assertEquals("OpenAI (some-model)", answer.getCaption());

        toolItem(editor.aiHelper, "Change query").notifyListeners(SWT.Selection, new Event());
        assertEquals("{\"age\":{\"$gt\":30}}", editor.getQueryPanel().getFilter());

        SettingsMap state = editor.getState();
        CollectionEditor restored = ReadyAware.withCurrentSettings(state,
                () -> (CollectionEditor) state.create(new ParamBundle("parent", window.getShellInstance())));
        List<ChatMessage> chat = restored.aiHelper.getPanel().getMessages();
        assertEquals(2, chat.size());
        assertTrue(chat.get(0).isFromUser());
        assertEquals(answer.getText(), chat.get(1).getText());
    }
}
