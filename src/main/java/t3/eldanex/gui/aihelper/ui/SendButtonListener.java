package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The send button: runs the input panel's send action. */
class SendButtonListener extends SelectionAdapter {

    final AiHelpInputPanel panel;

    SendButtonListener(AiHelpInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The action is read on each click, so the panel's action at that moment runs.
        panel.sendAction.run();
    }
}
