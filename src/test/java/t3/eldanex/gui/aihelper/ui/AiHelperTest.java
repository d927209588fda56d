/*
 * Tests the AI helper against an AiStandIn server on the local machine. QueryFormatter turns a
 * search mode, a context, the chat history and a question into provider message lists.
 * AiHelperService sends them through each LlmProvider, and AiHelpComposite shows answers, errors,
 * the missing-key state and the undocked window. Each test gets a fresh AiStandIn and Shell from
 * start. stop disposes both and clears the "aihelper." settings that use writes, so a provider or
 * key from one test does not carry into the next. The static helpers use, waitFor, find and
 * toolItem are public and keep no instance state.
 */
package t3.eldanex.gui.aihelper.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestAssistantMessage;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import t3.eldanex.gui.aihelper.AiHelperService;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.aihelper.model.QueryFormatter;
import t3.stubs.AiStandIn;
import t3.utils.connman.llm.LlmProvider;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.security.secrets.SecretChars;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PreferenceRegistry;
import t3.utils.widgets.TabItem;

public class AiHelperTest {

    /**
     * Context block given to every QueryFormatter here. The prompt data must end with it exactly,
     * and the last message in the Claude list is that prompt data followed by the question.
     */
    static final String CONTEXT = "Database: shop\nCollection: people\nFields: _id, name, age\nCurrent query: {}";

    private AiStandIn standIn;
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        // A new AiStandIn for each test, started with 0 and the key "secret". use reads its port
        // through getPort, so endpoints always point at this test's instance.
        standIn = AiStandIn.start(0, "secret");
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(400, 500);
    }

    @AfterEach
    void stop() {
        // The AiHelperSettings and AppSettings instances are shared across tests and use writes
        // into them, so the aihelper keys are removed last, after the widgets and the server are
        // gone.
        shell.dispose();
        standIn.stop();
        forgetSettings();
    }

    public static void forgetSettings() {
        // Removes every store key that starts with "aihelper." and leaves all other keys in place.
        AppSettings.getInstance().getStore().toMap().keySet().stream().filter(key -> key.startsWith("aihelper."))
                .forEach(AppSettings.getInstance().getStore()::remove);
    }

    /** Points the provider at the stand-in and makes it the one in use. */
    public static void use(AiStandIn standIn, LlmProvider provider, String key) {
        AiHelperSettings settings = AiHelperSettings.getInstance();
        settings.setProvider(provider);
        settings.setApiKey(provider, new SecretChars(key.toCharArray()));
        settings.setModel(provider, provider == LlmProvider.AZURE_OPENAI ? "people-deployment" : "some-model");
        settings.setEndpoint(provider, "http://127.0.0.1:" + standIn.getPort() + (provider == LlmProvider.OPENAI ? "/v1" : ""));
        settings.fireChanged();
    }

    /**
     * Pumps the SWT event loop on the default display until the condition holds or 30 seconds
     * pass, sleeping whenever no event is waiting. It must run on the UI thread, because
     * readAndDispatch only works there. The final assert evaluates the condition once more, so a
     * condition that turns true on the last pass still counts.
     */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * Depth-first walk below root; root itself is never tested. A Composite that matches type is
     * both added and descended into, so each match comes before its own descendants, in child
     * order.
     */
    public static <T extends Control> List<T> find(Composite root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    /**
     * Returns the first item, across all ToolBars below root, whose text or tooltip equals
     * textOrTip exactly, so an icon-only button can be found by its tooltip. Throws AssertionError
     * when no item matches.
     */
    public static ToolItem toolItem(Composite root, String textOrTip) {
        for (ToolBar bar : find(root, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if (textOrTip.equals(item.getText()) || textOrTip.equals(item.getToolTipText())) {
                    return item;
                }
            }
        }
        throw new AssertionError("no tool item " + textOrTip);
    }

    /**
     * Builds the composite with a plain Object as its first argument after the shell. Inserted
     * text goes into the given list, and the supplier returns a context for shop.people with
     * fields _id, name and age and query "{}". layout(true, true) lays out every descendant, so
     * the widgets have their sizes before the test uses them.
     */
    private AiHelpComposite helper(List<String> inserted) {
        AiHelpComposite helper = AiHelpComposite.create(shell, new Object(), inserted::add,
                () -> new AiHelperContext(null, "shop", "people", List.of("_id", "name", "age"), "{}"));
        shell.layout(true, true);
        return helper;
    }

    @Test
    void queryFormatterSendsInstructionsContextChatAndQuestion() {
        List<ChatMessage> chat = List.of(ChatMessage.fromUser("who is Ada"), new ChatMessage("{\"name\":\"Ada\"}", false, "OpenAI"));
        QueryFormatter formatter = new QueryFormatter(SearchMode.COLLECTION, CONTEXT, chat, "people with age over 30");
        assertTrue(formatter.getPromptData().contains("find filter"));
        assertTrue(formatter.getPromptData().endsWith(CONTEXT));

        // The OpenAI list puts the prompt data in the system message, then the chat turns in order
        // (user, then assistant), then the question as the last user message. A two-message chat
        // therefore gives 4 messages.
        List<ChatRequestMessage> openAi = formatter.toOpenAiMessages();
        assertEquals(4, openAi.size());
        assertInstanceOf(ChatRequestSystemMessage.class, openAi.get(0));
        assertEquals(formatter.getPromptData(), ((ChatRequestSystemMessage) openAi.get(0)).getContent().toString());
        assertEquals("who is Ada", ((ChatRequestUserMessage) openAi.get(1)).getContent().toString());
        assertInstanceOf(ChatRequestAssistantMessage.class, openAi.get(2));
        assertEquals("people with age over 30", ((ChatRequestUserMessage) openAi.get(3)).getContent().toString());

        // Claude's messages have no system role: the instructions and context come with the question
        List<MessageParam> claude = formatter.toClaudeMessages();
        // Without a system message the list is the two chat turns plus the question, so 3 here.
        assertEquals(3, claude.size());
        assertTrue(claude.get(1).isAssistant());
        assertEquals(formatter.getPromptData() + "\n\nQuestion: people with age over 30", claude.get(2).content().asString());

        // Only the mode changes the instructions: AGGREGATION asks for an aggregation pipeline and
        // INTELLISHELL mentions mongosh.
        assertTrue(new QueryFormatter(SearchMode.AGGREGATION, CONTEXT, List.of(), "q").getInstructions().contains("aggregation pipeline"));
        assertTrue(new QueryFormatter(SearchMode.INTELLISHELL, CONTEXT, List.of(), "q").getInstructions().contains("mongosh"));
    }

    @ParameterizedTest
    @EnumSource(LlmProvider.class)
    void eachProviderAsksTheStandInAndReturnsItsAnswer(LlmProvider provider) {
        // Runs once for each LlmProvider constant. After use has written the settings, isReady
        // must hold, and initClient must come before sendQuery.
        use(standIn, provider, "secret");
        AiHelperService service = new AiHelperService(AiHelperSettings.getInstance());
        assertTrue(service.isReady());
        service.initClient();
        QueryFormatter formatter = new QueryFormatter(SearchMode.COLLECTION, CONTEXT, List.of(), "people with age over 30");
        // The same two questions must give these exact strings through every provider: a find
        // filter for COLLECTION and a pipeline for AGGREGATION.
        assertEquals("{\"age\":{\"$gt\":30}}", service.sendQuery(formatter));
        assertEquals("[{\"$match\":{\"name\":\"Ada\"}}]",
                service.sendQuery(new QueryFormatter(SearchMode.AGGREGATION, CONTEXT, List.of(), "name \"Ada\"")));
    }

    @Test
    void aRefusedCallShowsTheServicesErrorAndAMissingKeyAsksForOne() {
        // The key "wrong" is refused. The answer arrives asynchronously, so waitFor pumps events
        // until a TabItem exists. That tab must carry the 401 message, and the input must be
        // enabled again.
        use(standIn, LlmProvider.CLAUDEAI, "wrong");
        AiHelpComposite helper = helper(new ArrayList<>());
        helper.send("people with age over 30");
        waitFor(() -> !find(helper, TabItem.class).isEmpty());
        assertTrue(find(helper, TabItem.class).get(0).getText().contains("401 Incorrect API key provided."));
        assertTrue(helper.getInput().isEnabled());

        // With no key set, the panel's stack shows apiKeyArea with a prompt naming the provider.
        // canSend stays false even when prompt text is present.
        use(standIn, LlmProvider.CLAUDEAI, "");
        AiHelpComposite fresh = helper(new ArrayList<>());
        AiHelperPanel panel = fresh.getPanel();
        assertSame(panel.apiKeyArea, panel.stackLayout.topControl);
        assertEquals("Add your Claude API key to \nstart using the AI Helper", panel.statusLabel.getText());
        fresh.getInput().setPromptText("people");
        assertFalse(fresh.getInput().canSend());
    }

    @Test
    void theHelperUndocksIntoItsWindowAndDocksBackKeepingTheSize() {
        use(standIn, LlmProvider.OPENAI, "secret");
        AiHelpComposite helper = helper(new ArrayList<>());
        AiHelperPanel panel = helper.getPanel();
        // Undocking is triggered by firing a Selection event on the item found by its "Undock"
        // text or tooltip. The panel then lives in a new Shell titled "AI Helper".
        toolItem(helper, "Undock").notifyListeners(SWT.Selection, new Event());
        Shell window = panel.getShell();
        assertNotEquals(shell, window);
        assertEquals("AI Helper", window.getText());
        window.setSize(640, 720);

        // Closing the window puts the panel back into the test shell and disposes the window. Its
        // last size is kept under AI_Helper_UnDocked_Window, here 640 by 720.
        window.close();
        assertSame(shell, panel.getShell());
        assertTrue(window.isDisposed());
        int[] kept = {PreferenceRegistry.getInstance().forKey("AI_Helper_UnDocked_Window").getInt("width", 0),
                PreferenceRegistry.getInstance().forKey("AI_Helper_UnDocked_Window").getInt("height", 0)};
        assertEquals(640, kept[0]);
        assertEquals(720, kept[1]);
    }
}
