package t3.eldanex.gui.aihelper.ui;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aihelper.WindowBounds;
import app.utils.OperatingSystem;
import t3.utils.gui.NameTextField;
import t3.utils.gui.TextChangeListener;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Holds the query field, the review item and the send button. Send and review are enabled only for
 * non-blank text when canSend is true; canSend is false here, so a subclass must override it to
 * allow sending.
 */
public class AiHelpInputPanel extends Composite {

    private final java.lang.Runnable changeAction;

    final java.lang.Runnable sendAction;

    //input field to accept query from user
    private NameTextField queryField;

    //the button to open review prompt data dialog
    private ToolItem reviewItem;

    //the button to submit query
    private Button sendButton = null;

    /**
     * @param parent       the parent composite
     * @param sendAction   the handler to send query to AI
     * @param changeAction the handler run when the query text changes
     * @param reviewAction the handler run by the review item
     */
    public AiHelpInputPanel(final Composite parent, final java.lang.Runnable sendAction,
                                          final java.lang.Runnable changeAction, java.lang.Runnable reviewAction) {
        super(parent, SWT.NONE);
        this.sendAction = sendAction;
        this.changeAction = changeAction;

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(LayoutBuilder.standard().columns(3).build());
        // Fixed height hint of 100, aligned to the bottom.
        composite.setLayoutData(GridDataBuilder.create()
                .setHint(-1, 100)
                .setAlignment(SWT.FILL, SWT.END)
                .setGrab(true, false)
                .build());

        createQueryField(composite);

        Composite buttonsComposite = new Composite(composite, SWT.NONE);
        buttonsComposite.setLayout(LayoutBuilder.compact().columns(2).build());
        // Spanning 3 columns puts the button row across the full width below the query field.
        buttonsComposite.setLayoutData(GridDataBuilder
                .createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(3, 1)
                .build());
        createToolbar(buttonsComposite, reviewAction);
        createSendButton(buttonsComposite);

        // Must run after all widgets exist, because it touches queryField, sendButton and
        // reviewItem.
        reset();
        layout(true, true);
    }

    private void createQueryField(Composite composite) {
        queryField = new NameTextField(composite,
                "Write your query in natural language" + (OperatingSystem.isMac() ?
                        " (Press Command + Enter to send)" : " (Press Ctrl + Enter to send)"),
                SWT.MULTI | SWT.WRAP | SWT.BORDER);
        queryField.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setSpan(3, 1)
                .setGrab(true, true)
                .build());

        // Each change refreshes the send state before changeAction is notified.
        queryField.addTextChangeListener((TextChangeListener) () -> {
            // refresh the state of the send button
            refreshSendState();
            // notify the change handler
            changeAction.run();
        });
        queryField.addKeyListener(new PromptKeyListener(this));
    }

    private void createToolbar(Composite parent, java.lang.Runnable reviewAction) {
        ToolBar promptToolbar = (ToolBar) WidgetFactory.TOOL_BAR.create(parent);
        promptToolbar.setLayoutData(GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .build());

        this.reviewItem = new ToolItem(promptToolbar, SWT.PUSH);
        reviewItem.setImage(IconLoader.getImage(IconName.AiHelperChangePromptData));
        reviewItem.addSelectionListener(new RunnableSelectionAdapter(this, reviewAction));
        reviewItem.setEnabled(true);
        reviewItem.setText("Review and change prompt data");
    }

    private void createSendButton(Composite parent) {
        sendButton = new Button(parent, SWT.NONE);
        sendButton.setLayoutData(GridDataBuilder.createFill()
                .setGrab(true, false)
                .setAlignment(SWT.END, SWT.CENTER)
                .build());
        sendButton.addSelectionListener(new SendButtonListener(this));
        // The constructor's reset recomputes this state right away.
        sendButton.setEnabled(true);
        sendButton.setText("Send");
    }

    final void handleKeyPress(KeyEvent e) {
        // The shortcut follows the button state, so Ctrl/Command+Enter cannot send while the
        // button is disabled.
        if (WidgetUtils.isDisposed(sendButton) || !sendButton.isEnabled()) {
            return;
        }

        // Either Command or Ctrl is accepted on every platform. Only SWT.CR matches; keypad Enter
        // does not.
        boolean isCommandKeyPressed = (e.stateMask & (SWT.COMMAND | SWT.CTRL)) != 0;
        if (isCommandKeyPressed && e.keyCode == SWT.CR) {
            sendAction.run();
        }
    }


    /**
     * Disables the input panel.
     */
    public void disableInput() {
        setSendEnabled(false);
        setQueryEnabled(false);
    }

    /**
     * Sets the input panel to be active or not.
     *
     * @param isActive true if the input panel should be active
     */
    public void setInputActive(boolean isActive) {
        // The editable state alone decides whether the query field is enabled; isActive only
        // decides focus.
        boolean editable = WindowBounds.isEditable();

        if (isActive) {
            focusQuery();
        }

        setQueryEnabled(editable);

        //release focus if there is no prompt text
        if (StringUtils.isBlank(getPromptText())) {
            // Releasing focus also disables the review item.
            releaseFocus();
        }

        // Runs last, so the buttons reflect the final text and canSend.
        refreshSendState();
    }

    /**
     * Refreshes the state of the send button (and other UI elements) based on the current prompt text and the state of
     * the input.
     */
    public void refreshSendState() {
        // Returns quietly once either widget has been disposed.
        if (WidgetUtils.anyDisposed(sendButton, reviewItem)) {
            return;
        }

        final boolean enableButton = StringUtils.isNotBlank(getPromptText()) && canSend();

        sendButton.setEnabled(enableButton);
        // The review item shares the send condition.
        reviewItem.setEnabled(enableButton);
    }

    /**
     * Sets the state of the review item.
     *
     * @param isEnabled true if the review item should be enabled
     */
    public void setReviewEnabled(boolean isEnabled) {
        reviewItem.setEnabled(isEnabled);
    }

    /**
     * Enables or disables the send button.
     *
     * @param isEnabled true if the send button should be enabled
     */
    public void setSendEnabled(boolean isEnabled) {
        sendButton.setEnabled(isEnabled);
    }

    /**
     * @return true if it is OK to send the prompt
     */
    public boolean canSend() {
        //by default return false
        return false;
    }

    /**
     * @return the trimmed prompt text
     */
    public String getPromptText() {
        Optional<String> optionalRawText = queryField.getValue();
        String topPromptText = "";
        // Whitespace-only input yields "". For example, "  " gives "" and " a b " gives "a b".
        if (optionalRawText.isPresent() && StringUtils.isNotBlank(optionalRawText.get())) {
            topPromptText = optionalRawText.get();
        }

        return topPromptText.trim();
    }

    /**
     * @return the prompt text as entered, or an empty string
     */
    public String getPromptTextOrEmpty() {
        // Untrimmed, unlike getPromptText.
        return queryField.getValue().isPresent() ? queryField.getValue().get() : "";
    }

    /**
     * Sets the prompt text in the query field.
     *
     * @param text the prompt text
     */
    public void setPromptText(String text) {
        queryField.setText(text);
    }

    /**
     * Clears the focus from the query field if it has it and disables the review item.
     */
    public void releaseFocus() {
        if (!WidgetUtils.isDisposed(queryField) && null != queryField.getDisplay()) {
            Control focus = queryField.getDisplay().getFocusControl();
            if (focus != null && focus == queryField) {
                queryField.clearFocus();
            }
        }

        // The review item is disabled even when the focus was elsewhere.
        reviewItem.setEnabled(false);
    }

    public void focusQuery() {
        queryField.setFocus();
    }

    public void setQueryEnabled(boolean isEnabled) {
        queryField.setEnabled(isEnabled);
    }

    public void reset() {
        // Resets to the inactive state: no focus is taken, and enabling still follows the editable
        // state and the text.
        setInputActive(false);
    }

}
