/*
 * Forwards the selection of a settings link to the handleLinkSelection method of the AiHelperView
 * it holds.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsLinkListener extends SelectionAdapter {

    final AiHelperView panel;

    SettingsLinkListener(AiHelperView panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.handleLinkSelection();
    }
}
