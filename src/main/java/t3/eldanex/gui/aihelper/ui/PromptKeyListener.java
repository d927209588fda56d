/*
 * Forwards every key press to the input panel, which sends on Ctrl or Command plus Enter while
 * sending is enabled.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class PromptKeyListener extends KeyAdapter {

    final AiHelpInputPanel panel;

    PromptKeyListener(AiHelpInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.handleKeyPress(e);
    }

}
