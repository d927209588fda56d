package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Turns the proxy fields on and off with the proxy checkbox. */
class UseProxyToggleListener extends SelectionAdapter {

    final ProxySettingsPanel panel;

    UseProxyToggleListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Follows the checkbox on every change, so clearing it disables the fields again.
        panel.setProxyFieldsEnabled(panel.useProxyCheckbox.getSelection());
    }
}
