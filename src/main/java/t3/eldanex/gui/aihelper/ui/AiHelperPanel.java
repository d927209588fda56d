/*
 * Builds the SWT chat panel for the AI helper. A StackLayout on root shows exactly one child at a
 * time: a disabled notice, an API-key prompt, a chat hint, or the scrolled message list. Messages
 * are kept in queries and drawn into contentArea. User messages appear as read-only text; every
 * other message appears as a bordered bubble with copy and insert buttons and an author caption.
 * Adding a message or a notice switches the stack to the scroller, while refresh and
 * updateTopControl choose the other views from the settings and AiHelperState. After each change
 * refreshScroll recomputes the scroller's size and position, and owner decides the insert tooltip
 * and the usage-tracking context.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aihelper.AiHelperState;
import t3.eldanex.gui.aihelper.AiHelperStyles;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.pipeline.editor.PipelineEditor;
import t3.eldanex.gui.script.ScriptEditor;
import t3.utils.analytics.UsageTracker;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.TabItem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.gui.AnimatedLabel;
import t3.utils.gui.Animation;
import t3.utils.gui.AnimationFactory;
import t3.utils.gui.ColorCache;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.pages.PreferencePageId;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public class AiHelperPanel extends Composite {

    /**
     * Holds the messages in the order they were added. getMessages returns this same list, not a
     * copy.
     */
    private final List<ChatMessage> queries = new ArrayList<>();

    StackLayout stackLayout = new StackLayout();

    Composite root;

    Composite chatHintArea;

    Composite apiKeyArea;

    Composite disabledArea;

    Label statusLabel;

    ScrolledComposite scroller;

    Composite contentArea;

    Composite spinnerArea;

    Consumer sendHandler;

    Runnable refreshCallback;

    /**
     * The hosting object. Its type sets the insert button's tooltip, and it supplies the context
     * logged when settings are opened.
     */
    Object owner;

    /**
     * Each addLinkRow call reassigns this field. After buildHeader it holds the item in
     * apiKeyArea, and refresh updates only that item's image.
     */
    private ToolItem toggleItem;

    public AiHelperPanel(Composite parent, Runnable refreshCallback, Consumer sendHandler, Object owner) {
        super(parent, SWT.NONE);
        this.sendHandler = sendHandler;
        this.owner = owner;
        this.refreshCallback = refreshCallback;
        // Field initializers, including mouseTracker, run before this call, so they are set before
        // any widget is built.
        buildUi(this);
    }

    private void buildUi(Composite parent) {
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        root = new Composite(parent, SWT.NONE);
        root.setLayout(stackLayout);
        root.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true).build());

        // The header rows and the first top control are set up before the scroller exists, so this
        // first choice is never the message list.
        buildHeader();
        updateTopControl();
        root.layout();

        // The scroller is a child of root, so it becomes one of the stack's choices. contentArea
        // is only attached to it as content later, in refreshScroll.
        scroller = new ScrolledComposite(root, SWT.V_SCROLL);
        scroller.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true).build());

        contentArea = new Composite(scroller, SWT.NONE);
        contentArea.setLayout(GridLayoutFactory.create().spacing(5, 5)
                .build());
        contentArea.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true).build());
    }

    private Composite createRow(Composite parent) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(GridLayoutFactory.create().margins(-1, 5).build());
        row.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.CENTER, SWT.CENTER)
                .setGrab(true, true).build());
        return row;
    }

    /**
     * The rows are built in a fixed order: disabled, API key, chat hint. Because apiKeyArea comes
     * after disabledArea, statusLabel ends up as its label, which updateTopControl relies on.
     */
    private void buildHeader() {
        disabledArea = createRow(root);
        addLinkRow(disabledArea, "AI Helper is disabled",
                "<a>Enable AI Helper</a>");

        apiKeyArea = createRow(root);

        // The prompt is built with the provider name at construction. updateTopControl rewrites it
        // later, so a provider change still shows up.
        String providerName = AiHelperSettings.getInstance().getProvider().getProviderName();
        addLinkRow(apiKeyArea, buildPrompt(providerName),
                "<a>Add API Key</a>");

        chatHintArea = createRow(root);
        buildChatHint(chatHintArea);
    }

    private void addLinkRow(Composite parent, String label, String link) {
        ToolBar tb = createToolBar(parent);
        toggleItem = new ToolItem(tb, SWT.PUSH);
        boolean aiHelperEnabled = AiHelperSettings.getInstance().isEnabled();
        toggleItem.setImage(aiHelperEnabled? IconLoader.get(IconName.AiHelper) : IconLoader.get(IconName.AiHelperDisabled));

        // Like toggleItem, this field is reassigned each call, and the last call wins.
        statusLabel = new Label(parent, SWT.CENTER);
        statusLabel.setLayoutData(GridDataBuilder.create().setGrab(true, false)
                .setAlignment(SWT.CENTER, SWT.CENTER).build());
        statusLabel.setText(label);

        Link apiKeyLink = new Link(parent, SWT.NONE);
        apiKeyLink.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, GridData.BEGINNING)
                .setGrab(true, true).build());
        apiKeyLink.setEnabled(true);
        // In an SWT Link, the part inside the <a> tags becomes the clickable link. A click goes to
        // OwnerSelectionListener with this panel.
        apiKeyLink.setText(link);
        apiKeyLink.addSelectionListener(new OwnerSelectionListener(this));
    }

    private void buildChatHint(Composite parent) {
        ToolBar tb = createToolBar(parent);
        ToolItem item = new ToolItem(tb, SWT.PUSH);
        item.setImage(IconLoader.get(IconName.AiHelperChat));
        Label descriptionLabel = new Label(parent, SWT.CENTER);
        descriptionLabel.setLayoutData(GridDataBuilder.create()
                .setGrab(true, true)
                .setAlignment(SWT.CENTER, GridData.BEGINNING)
                .build());
        descriptionLabel.setText("Build your query by chatting \nwith the AI Helper");
    }

    private ToolBar createToolBar(Composite parent) {
        ToolBar tb = (ToolBar) WidgetFactory.ICON_TOOLBAR.create(parent);
        tb.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.CENTER, SWT.END)
                .setGrab(true, true)
                .build());
        return tb;
    }

    public void setGenerating(boolean generating) {
        // true appends a spinner row at the end of contentArea, below the messages. false disposes
        // that row if it is still alive.
        if (generating) {
            spinnerArea = new Composite(contentArea, SWT.NONE);
            spinnerArea.setLayout(GridLayoutFactory.create().numColumns(2).build());
            spinnerArea.setLayoutData(GridDataBuilder.createFill()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            AnimatedLabel spinner = AnimationFactory.create(spinnerArea, SWT.NONE,
                    Animation.Spinner16x16);
            spinner.start();
            Label descriptionLabel = new Label(spinnerArea, SWT.NONE);
            descriptionLabel.setText("Generating your query...");

            // The spinner and its label are drawn in a faded version of the row's foreground
            // color.
            spinner.setForeground(ColorCache.fade(spinnerArea.getForeground(), 100));
            descriptionLabel.setForeground(ColorCache.fade(spinnerArea.getForeground(), 100));
        } else {
            if (!WidgetUtils.isDisposed(spinnerArea)) {
                spinnerArea.dispose();
            }
        }

        // Passing false scrolls to the bottom so that the spinner, or the last message, is in
        // view.
        refreshScroll(false);
    }

    public void addMessages(List<ChatMessage> messages) {
        // All messages are added first. Scrolling, the callback and layout then run once for the
        // whole batch, not once per message.
        messages.forEach(this::addMessage);
        refreshScroll(false);
        refreshCallback.run();
        layout(true, true);
    }

    private void addMessage(ChatMessage query) {
        // Once root is disposed, the message is neither stored nor drawn.
        if (WidgetUtils.isDisposed(root)) {
            return;
        }
        queries.add(query);
        // The first message switches the stack from a hint or prompt view to the message list.
        if (stackLayout.topControl != scroller) {
            stackLayout.topControl = scroller;
            root.layout();
        }

        // User messages get plain wrapped text. All other messages get a bubble with action
        // buttons.
        if (query.isFromUser()) {
            addTextMessage(query);
        } else {
            addSnippetMessage(query);
        }
    }

    public void appendMessage(ChatMessage query) {
        addMessage(query);
        refreshCallback.run();
        refreshScroll(false);
        layout(true, true);
    }

    public List<ChatMessage> getMessages() {
        return queries;
    }

    /**
     * Notices are not added to queries. If there are no messages, a later refresh therefore
     * switches away from the scroller and hides them.
     */
    public void addNotice(StyledString text) {
        Composite row = new Composite(contentArea, SWT.NONE);
        row.setLayout(GridLayoutFactory.create().numColumns(2).margins(0, 0).build());
        row.setLayoutData(GridDataBuilder.createFill()
                .setGrab(true, false)
                .setAlignment(SWT.FILL, SWT.FILL)
                .build());
        TabItem richField = new TabItem(row, SWT.WRAP);
        richField.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setGrab(true, true).build());
        richField.setForeground(ColorCache.fade(row.getForeground(), 100));
        richField.setStyledText(text);
        // The current relative scroll position is kept. The stack switches to the scroller only
        // after that.
        refreshScroll(true);
        if (stackLayout.topControl != scroller) {
            stackLayout.topControl = scroller;
            root.layout();
        }
    }

    /**
     * widthHint is kept at least 500 and minimumWidth at least 300. For example, width 400 gives a
     * widthHint of 500 and a minimumWidth of 400. The cast relies on the GridData that buildUi
     * sets on the scroller.
     */
    public void resizeWidth(int width) {
        ((GridData) scroller.getLayoutData()).widthHint = Math.max(width, 500);
        ((GridData) scroller.getLayoutData()).minimumWidth = Math.max(width, 300);
        refreshScroll(true);
    }

    private void addTextMessage(ChatMessage query) {
        Text textDisplay = new Text(contentArea, SWT.WRAP);
        textDisplay.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false)
                .build());
        textDisplay.setText(query.getText());
        textDisplay.setEditable(false);
        // Giving the text the area's background makes user messages look like plain text, not like
        // input fields.
        textDisplay.setBackground(contentArea.getBackground());
        addScrollHandler(textDisplay);
    }

    private void addSnippetMessage(ChatMessage query) {
        Composite parent = createBubbleRow();
        Composite bubble = createBubble(parent);
        // The bubble holds the message text, and addMessageRow then puts the action strip under
        // it, in the same row.
        Text textBox = createTextBox(bubble, query.getText());
        addMessageRow(parent, textBox, query);
        WidgetUtils.relayout(parent);
    }

    private Composite createBubbleRow() {
        Composite row = new Composite(contentArea, SWT.NONE);
        row.setLayout(GridLayoutFactory.create().margins(0, 0).build());
        row.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false).build());
        return row;
    }

    private Composite createBubble(Composite parent) {
        Composite bubble = new Composite(parent, SWT.BORDER);
        bubble.setLayout(GridLayoutFactory.createDefault().spacing(5, 5).build());
        bubble.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false).build());
        bubble.setBackground(AiHelperStyles.BUBBLE_BACKGROUND);
        return bubble;
    }

    private Text createTextBox(Composite parent, String content) {
        Text text = new Text(parent, SWT.WRAP);
        text.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false)
                .build());
        text.setEditable(false);
        text.setText(content);
        // When the box loses focus, it is resized to the current content width and the scroll
        // position is kept.
        text.addListener(SWT.FocusOut, e -> resizeTo(text));
        text.addMouseTrackListener(mouseTracker);
        addScrollHandler(text);
        text.setBackground(parent.getBackground());
        text.setForeground(AiHelperStyles.BUBBLE_FOREGROUND);
        return text;
    }

    private void addScrollHandler(Text text) {
        // A wheel turn over a message scrolls the whole list, 20 pixels per notch, clamped between
        // 0 and the content height minus the visible height. For example, origin 100 with count 3
        // gives 40, and count -3 gives 160 if there is room.
        text.addMouseWheelListener(e -> {
            int smoothY = Math.max(0,
                    Math.min(scroller.getOrigin().y - e.count * 20,
                    scroller.getContent().getSize().y - scroller.getClientArea().height));

            scroller.setOrigin(scroller.getOrigin().x, smoothY);
        });
    }

    private void addMessageRow(Composite parent, Text textBox, ChatMessage query) {
        // The strip has two columns: copy and insert buttons on the left, and the author caption
        // pushed to the right end.
        Composite info = new Composite(parent, SWT.BORDER);
        info.setLayout(GridLayoutFactory.create().numColumns(2).spacing(5, 2).build());
        info.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, false).build());
        info.setBackground(textBox.getBackground());

        ToolBar buttons = (ToolBar) WidgetFactory.BUTTON_TOOLBAR.create(info);
        buttons.setBackground(textBox.getBackground());
        addCopyButton(buttons, textBox);
        addInsertButton(buttons, textBox);

        ToolBar author = (ToolBar) WidgetFactory.BUTTON_TOOLBAR.create(info);
        author.setLayoutData(GridDataBuilder.create().setGrab(true, false)
                .setAlignment(SWT.END, SWT.FILL).build());
        author.setBackground(textBox.getBackground());
        addAuthorLabel(author, query);
    }

    private void addCopyButton(ToolBar buttons, Text textBox) {
        ToolItem copyButton = new ToolItem(buttons, SWT.PUSH);
        copyButton.setImage(IconLoader.get(IconName.Copy));
        copyButton.setToolTipText("Copy snippet");
        copyButton.setBackground(textBox.getBackground());
        copyButton.addSelectionListener(new CopySnippetListener(this, textBox));
    }

    private void addInsertButton(ToolBar buttons, Text textBox) {
        ToolItem copyButton = new ToolItem(buttons, SWT.PUSH);
        copyButton.setImage(IconLoader.get(IconName.AiHelperInsertCodeIcon));

        // The tooltip depends on the owner: a PipelineEditor gives "Change pipeline", a
        // ScriptEditor gives "Change script", and anything else gives "Change query".
        String action = "query";
        if (owner instanceof PipelineEditor) {
            action = "pipeline";
        } else if (owner instanceof ScriptEditor) {
            action = "script";
        }
        copyButton.setToolTipText("Change " + action);
        copyButton.setBackground(textBox.getBackground());
        copyButton.addSelectionListener(new InsertSnippetListener(this, textBox));
    }

    private void addAuthorLabel(ToolBar author, ChatMessage query) {
        ToolItem label = new ToolItem(author, SWT.PUSH);
        label.setText(query.getCaption());
        // The disabled ToolItem works only as a caption and cannot be clicked.
        label.setEnabled(false);
        // Each repaint of the toolbar reads the caption again, so changes to it show up on the
        // next paint.
        label.getParent().addListener(SWT.Paint, e -> refreshAuthorLabel(label, query));
    }

    private static void refreshAuthorLabel(ToolItem label, ChatMessage query) {
        // The paint listener can run after the item is gone, so disposed labels are skipped.
        if (!WidgetUtils.isDisposed(label)) {
            label.setText(query.getCaption());
        }
    }

    // Keeps the relative scroll position when requested, otherwise scrolls to the bottom.
    public void refreshScroll(boolean saveScrollBarPosition) {
        ScrollBar vBar = scroller.getVerticalBar();
        // ratio is taken before the content is resized, because afterwards the old selection no
        // longer matches.
        double ratio = 0;
        if (saveScrollBarPosition) {
            ratio = scrollRatio(vBar);
        }
        scroller.setContent(contentArea);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // The minimum width is the content width minus 10. The minimum height is the content's
        // computed height at that width plus 20.
        scroller.setMinSize(contentArea.getSize().x - 10,
                contentArea.computeSize(contentArea.getSize().x, -1).y + 20);
        // The layout has to run before the maximum is read, so that the scroll bar reflects the
        // new content size.
        scroller.getParent().layout(true, true);
        int scrollMax = vBar.getMaximum();
        int position = scrollMax;
        if (saveScrollBarPosition) {
            // Subtracting the thumb turns the saved bottom edge back into a top edge. For example,
            // max 1000, thumb 200 and selection 300 give ratio 0.5; if the new max is 1400, the
            // position is 700 - 200 = 500.
            position = Math.max((int) (scrollMax * ratio) - vBar.getThumb(), 0);
        }
        vBar.setSelection(position);
        scroller.setOrigin(0, position);
    }

    private double scrollRatio(ScrollBar vBar) {
        int vMax = vBar.getMaximum();
        int vThumb = vBar.getThumb();
        // Gives the fraction of the range above the bottom of the visible part. For example,
        // selection 300, thumb 200 and max 1000 give 0.5.
        return (double) (vBar.getSelection() + vThumb) / vMax;
    }

    private void resizeTo(Text textBox) {
        int wrapWidth = contentArea.getSize().x;
        // The box takes the content width and the height its wrapped text needs at that width.
        textBox.setSize(wrapWidth, textBox.computeSize(wrapWidth, -1).y);
        // contentArea's height is then recomputed to fit the box's new size.
        int newAreaHeight = contentArea.computeSize(-1, -1).y;
        contentArea.setSize(contentArea.getSize().x, newAreaHeight);
        refreshScroll(true);
    }

    private final MouseTrackAdapter mouseTracker = new SnippetMouseTracker(this);

    /**
     * The opening is logged with the owner's context before the preferences dialog opens on the AI
     * helper page.
     */
    final void openSettings() {
        UsageTracker.INSTANCE.logAiHelperSettingsOpened(AiHelperState.contextOf(owner));
        PreferencesDialog.open(getShell(), PreferencePageId.AIHELPER);
    }

    public void refresh() {
        boolean isEnabled = AiHelperState.isAvailable();
        boolean hasContent = CollectionUtils.isNotEmpty(queries);
        // The message list is shown only if the helper is available and at least one message
        // exists. Otherwise the hint or prompt view is chosen again.
        if (isEnabled && hasContent) {
            stackLayout.topControl = scroller;
        } else {
            updateTopControl();
        }
        // The icon follows the enabled setting on every refresh.
        toggleItem.setImage(AiHelperSettings.getInstance().isEnabled()
                ? IconLoader.get(IconName.AiHelper)
                : IconLoader.get(IconName.AiHelperDisabled));
        root.layout();
    }

    private void updateTopControl() {
        AiHelperSettings settings = AiHelperSettings.getInstance();
        // The checks run in priority order: disabled first, then a missing API key, then the chat
        // hint. This method never selects the scroller.
        if (!settings.isEnabled()) {
            stackLayout.topControl = disabledArea;
        } else if (!AiHelperState.hasApiKey()) {
            String providerName = settings.getProvider().getProviderName();
            statusLabel.setText(buildPrompt(providerName));
            stackLayout.topControl = apiKeyArea;
        } else {
            stackLayout.topControl = chatHintArea;
        }
    }

    private static String buildPrompt(String providerName){
        // The newline splits the prompt over two lines in the centered label.
        return String.format("Add your %s API key to \nstart using the AI Helper", providerName);
    }
}
