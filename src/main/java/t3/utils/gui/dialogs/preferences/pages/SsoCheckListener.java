/*
 * Each press of the check button calls the panel's checkSsoSetting; the listener keeps no state
 * except its panel.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Checks the typed single sign-on domain. */
class SsoCheckListener extends SelectionAdapter {

    final ProxySettingsPanel panel;

    SsoCheckListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.checkSsoSetting();
    }
}
