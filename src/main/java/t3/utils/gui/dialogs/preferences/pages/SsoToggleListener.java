package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Turns the domain field and its check button on and off with the SSO checkbox. */
class SsoToggleListener extends SelectionAdapter {

    final ProxySettingsPanel panel;

    SsoToggleListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The panel reads the checkbox itself, so selecting and clearing are handled alike.
        panel.updateSsoFields();
    }
}
