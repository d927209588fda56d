/*
 * Handles a mode button's selection event and passes the button to the panel only when it ends up
 * selected, so the event a button fires on being deselected does nothing.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Makes the chosen service proxy mode the only one selected. */
class ProxyModeListener extends SelectionAdapter {

    final ProxySettingsPanel panel;
    final Button button;

    ProxyModeListener(ProxySettingsPanel panel, Button button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (button.getSelection()) {
            panel.selectProxyMode(button);
        }
    }
}
