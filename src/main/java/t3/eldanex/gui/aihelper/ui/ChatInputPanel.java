/*
 * Input panel tied to an AI help composite, allowing sends only while that composite's session is
 * ready.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aihelper.WindowBounds;

class ChatInputPanel extends AiHelpInputPanel {

    final AiHelpComposite aiHelp;

    ChatInputPanel(final AiHelpComposite aiHelp, final Composite parent, final java.lang.Runnable sendAction,
                   final java.lang.Runnable changeAction, java.lang.Runnable reviewAction) {
        super(parent, sendAction, changeAction, reviewAction);
        this.aiHelp = aiHelp;
    }

    /**
     * Replaces the base panel's always-false rule, so sending needs both a ready session and an
     * editable window.
     */
    @Override
    public boolean canSend() {
        final boolean isAiHelpReady = aiHelp.session.isReady();
        final boolean isWindowEditable = WindowBounds.isEditable();

        return isAiHelpReady && isWindowEditable;
    }

}
