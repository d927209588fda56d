package t3.eldanex.gui.aihelper.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aihelper.AiHelperService;
import t3.eldanex.gui.aihelper.AiHelperState;
import t3.eldanex.gui.aihelper.ProviderFactory;
import t3.eldanex.gui.aihelper.WindowBounds;
import t3.eldanex.gui.aihelper.model.AiProvider;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.aihelper.model.QueryFormatter;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * The AI helper beside a query, pipeline or script (its owner): a settings link and the button
 * that moves the helper into its own window ({@link AiHelperWindow}) and back, the chat
 * ({@link AiHelperPanel}) and the question field ({@link ChatInputPanel}). A question goes to the
 * provider of the AI Helper settings with what the owner's context tells about the collection; the
 * answer is shown as a snippet, which is copied or handed to the owner's insert handler. The chat
 * and the unsent question are saved with the owner's tab ({@link AiHelpCompositeFactory}).
 */
public class AiHelpComposite extends Composite implements ReadyAware {

    /**
     * The key under which the chat panel holds its helper; using the class name keeps it apart
     * from other data on the panel.
     */
    private static final String DATA_KEY = AiHelpComposite.class.getName();

    private static final String TITLE = "AI Helper";

    /** The service for the settings in force; made again when they change. */
    AiHelperService session;

    /** The service whose client is built; the client is built for a new one at its first question. */
    private volatile AiHelperService clientSession;

    private final Object owner;

    private final Consumer<String> insertHandler;

    private final Supplier<AiHelperContext> contextSupplier;

    private final ToolItem windowItem;

    private final Label undockedNotice;

    private final Composite body;

    private final AiHelperPanel panel;

    private final ChatInputPanel input;

    private AiHelperWindow window;

    /**
     * True from sending until the answer is shown; a question sent meanwhile is dropped.
     */
    private boolean busy;

    /**
     * Kept as a single instance so that the listener added in the constructor can be removed on
     * dispose.
     */
    private final Runnable settingsListener = this::settingsChanged;

    /**
     * The helper of an owner: rebuilt from the owner's saved tab when it holds one, else new.
     *
     * @param insertHandler takes an answer's snippet into the owner's query, pipeline or script
     * @param context tells, when a question is sent, what the service is told about the collection
     */
    public static AiHelpComposite create(Composite parent, Object owner, Consumer<String> insertHandler,
            Supplier<AiHelperContext> context) {
        ParamBundle params = new ParamBundle("parent", parent, "owner", owner, "insertHandler", insertHandler,
                "context", context);
        // A helper already made for these params is taken over; only a new one is marked ready
        // here.
        AiHelpComposite instance = (AiHelpComposite) ReadyAware.find(AiHelpComposite.class, params);
        if (instance == null) {
            instance = new AiHelpCompositeFactory().createComposite(params);
            instance.markReady();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    AiHelpComposite(AiHelpCompositeFactory state, ParamBundle params) {
        super((Composite) params.get("parent"), SWT.NONE);
        owner = params.get("owner");
        insertHandler = (Consumer<String>) params.get("insertHandler");
        contextSupplier = (Supplier<AiHelperContext>) params.get("context");
        session = new AiHelperService(AiHelperSettings.getInstance());
        setLayout(GridLayoutFactory.create().margins(0, 0).spacing(0, 0).build());

        Composite header = new Composite(this, SWT.NONE);
        header.setLayout(GridLayoutFactory.create().numColumns(2).margins(5, 2).build());
        header.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        Link settingsLink = new Link(header, SWT.NONE);
        settingsLink.setText("<a>AI Helper settings</a>");
        settingsLink.setLayoutData(GridDataBuilder.create().setAlignment(SWT.BEGINNING, SWT.CENTER).setGrab(true, false).build());
        ToolBar bar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
        windowItem = new ToolItem(bar, SWT.PUSH);
        windowItem.addListener(SWT.Selection, e -> toggleWindow());

        undockedNotice = new Label(this, SWT.WRAP | SWT.CENTER);
        undockedNotice.setText("The AI Helper is open in its own window.");
        undockedNotice.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        body = new Composite(this, SWT.NONE);
        body.setLayout(GridLayoutFactory.create().margins(0, 0).build());
        body.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        panel = new AiHelperPanel(body, this::messagesChanged, text -> send(String.valueOf(text)), owner);
        // of(panel) finds the helper through this.
        panel.setData(DATA_KEY, this);
        panel.setLayout(GridLayoutFactory.create().margins(0, 0).build());
        panel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        input = new ChatInputPanel(this, body, this::send, this::stateChanged, this::review);
        input.setLayout(GridLayoutFactory.create().margins(0, 0).build());
        input.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        // Starts docked, with the notice excluded from the layout and hidden.
        showDocked(true);

        AiHelperView dock = new AiHelperView(this, body);
        settingsLink.addSelectionListener(new SettingsLinkListener(dock));
        addControlListener(new ResizeAdapter(dock));
        // Comes after the panel and the input exist, since it fills both.
        restore(state);
        AiHelperSettings.getInstance().addChangeListener(settingsListener);
        // Removed on dispose so the settings stop calling a disposed helper; an open window is
        // disposed with it.
        addDisposeListener(e -> {
            AiHelperSettings.getInstance().removeChangeListener(settingsListener);
            if (window != null) {
                window.disposeWindow();
            }
        });
    }

    /** The helper whose chat the panel is. */
    static AiHelpComposite of(AiHelperPanel panel) {
        return (AiHelpComposite) panel.getData(DATA_KEY);
    }

    /** The name under which the owner's saved tab keeps the helper's state. */
    public static String getSubordinateStateKey() {
        return "aiHelper";
    }

    /** The chat and the unsent question. */
    @Override
    public SettingsMap getState() {
        List<Map<String, Object>> messages = new ArrayList<>();
        for (ChatMessage message : panel.getMessages()) {
            // The keys must match those that restore reads: text, fromUser and caption.
            Map<String, Object> saved = new LinkedHashMap<>();
            saved.put("text", message.getText());
            saved.put("fromUser", message.isFromUser());
            saved.put("caption", message.getCaption());
            messages.add(saved);
        }
        AiHelpCompositeFactory state = new AiHelpCompositeFactory();
        state.put("messages", messages);
        state.put("prompt", input.getPromptTextOrEmpty());
        return state;
    }

    private void restore(SettingsMap state) {
        Object saved = state.get("messages");
        // A missing or empty list leaves the chat as it is.
        if (saved instanceof List && !((List<?>) saved).isEmpty()) {
            List<ChatMessage> messages = new ArrayList<>();
            for (Object item : (List<?>) saved) {
                // Each saved item must be a map; any other kind fails the cast.
                Map<?, ?> message = (Map<?, ?>) item;
                // Only a saved Boolean true marks a question; anything else counts as an answer.
                messages.add(new ChatMessage(String.valueOf(message.get("text")), Boolean.TRUE.equals(message.get("fromUser")),
                        String.valueOf(message.get("caption"))));
            }
            panel.addMessages(messages);
        }
        Object prompt = state.get("prompt");
        // An empty saved prompt leaves the field as it is.
        if (prompt instanceof String && !((String) prompt).isEmpty()) {
            input.setPromptText((String) prompt);
        }
    }

    /** Sends the question of the input field. */
    void send() {
        send(input.getPromptText());
    }

    /**
     * Sends the question with the owner's context and the chat so far, in the background; the
     * answer, or why there is none, is added to the chat.
     */
    void send(String question) {
        String text = question.trim();
        // The question is dropped silently when it is blank, when an answer is awaited, when the
        // service is not ready, or when the helper is turned off.
        if (text.isEmpty() || busy || !session.isReady() || !AiHelperState.isAvailable()) {
            return;
        }
        // Made before the question joins the chat, so the chat that is sent holds only earlier
        // messages and the question is sent once.
        QueryFormatter formatter = formatter(text);
        AiProvider provider = ProviderFactory.create(AiHelperSettings.getInstance());
        // A name "N" with model "m" gives "N (m)"; with an empty model it is just "N".
        String caption = provider.getName() + (provider.getModel().isEmpty() ? "" : " (" + provider.getModel() + ")");
        // Captured so that a settings change during the question does not switch the service
        // midway.
        AiHelperService service = session;
        busy = true;
        panel.appendMessage(ChatMessage.fromUser(text));
        input.setPromptText("");
        input.disableInput();
        panel.setGenerating(true);
        Display display = getDisplay();
        Thread thread = new Thread(() -> {
            // Holds answer and error in an array so the thread can set them; the error stays as
            // given unless something replaces it.
            String[] outcome = {null, "The question could not be sent."};
            try {
                // The client is built only for a service that has none yet, and on this thread, so
                // the UI does not wait.
                if (clientSession != service) {
                    service.initClient();
                    clientSession = service;
                }
                outcome[0] = service.sendQuery(formatter);
                // A null or blank answer counts as an error.
                outcome[1] = outcome[0] == null || outcome[0].isBlank() ? "The service gave no answer." : null;
            } catch (RuntimeException e) {
                Logger.warn(e, "The AI helper's question was not answered");
                // An exception with no message is shown as its toString.
                outcome[1] = e.getMessage() == null ? e.toString() : e.getMessage();
            } finally {
                // runs after any failure too, so the chat never stays waiting
                display.asyncExec(() -> showAnswer(outcome[0], outcome[1], caption));
            }
        }, "AI helper question");
        // A daemon thread, so a pending question does not keep the application from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void showAnswer(String answer, String error, String caption) {
        // If the helper was disposed while the question ran, the answer is dropped.
        if (isDisposed()) {
            return;
        }
        busy = false;
        panel.setGenerating(false);
        if (error == null) {
            // An error of null means that the answer is present and not blank.
            panel.appendMessage(new ChatMessage(answer.trim(), false, caption));
        } else {
            StyledString notice = new StyledString("The AI Helper got no answer: ", StyledString.QUALIFIER_STYLER);
            panel.addNotice(notice.append(error));
        }
        input.setInputActive(true);
    }

    /** What is sent for the question: the owner's context and the chat so far. */
    QueryFormatter formatter(String question) {
        // The context is asked at each send, so the description of the collection is current.
        return new QueryFormatter(AiHelperState.contextOf(owner), contextSupplier.get().describe(), panel.getMessages(),
                question);
    }

    /** Shows what is sent besides the chat. */
    private void review() {
        String provider = ProviderFactory.create(AiHelperSettings.getInstance()).getName();
        // The dialog shows only the prompt data; the question and the chat are not in it.
        new ReviewPromptDialog(body.getShell(), "Together with your question and the chat so far, this is sent to " + provider + ":",
                formatter(input.getPromptText()).getPromptData()).open();
    }

    /** Hands an answer's snippet to the owner. */
    void insert(String snippet) {
        // Trimmed so the whitespace around an answer is not inserted.
        insertHandler.accept(snippet.trim());
    }

    private void messagesChanged() {
        input.refreshSendState();
        stateChanged();
    }

    /** The settings changed: the service is made again for them and the chat shows what they allow. */
    private void settingsChanged() {
        if (isDisposed()) {
            return;
        }
        // With a new service, clientSession no longer matches, so the next question builds a
        // client.
        session = new AiHelperService(AiHelperSettings.getInstance());
        panel.refresh();
        input.setInputActive(false);
    }

    /** Moves the helper into its own window, or back when it is there. */
    void toggleWindow() {
        // A window whose shell is disposed counts as none, and a new one is opened.
        if (window != null && !WidgetUtils.isDisposed(window.shell)) {
            window.dockBack();
            return;
        }
        window = new AiHelperWindow(body, TITLE, () -> showDocked(false), () -> {
            // The size is saved when the window docks back, so the next window opens at that size.
            WindowBounds.saveSize(window.windowSettings, window.shell.getSize());
            showDocked(true);
        });
        window.openWindow(getDisplay());
    }

    private void showDocked(boolean docked) {
        // While docked, the notice is excluded from the layout and hidden, so it takes no room.
        windowItem.setText(docked ? "Undock" : "Dock");
        windowItem.setToolTipText(docked ? "Open the AI Helper in its own window" : "Bring the AI Helper back here");
        ((GridData) undockedNotice.getLayoutData()).exclude = docked;
        undockedNotice.setVisible(!docked);
        layout(true, true);
    }

    /** The chat of the helper, wherever it is shown. */
    public AiHelperPanel getPanel() {
        return panel;
    }

    public AiHelpInputPanel getInput() {
        return input;
    }
}
