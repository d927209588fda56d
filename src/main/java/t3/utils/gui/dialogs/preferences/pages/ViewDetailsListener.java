/*
 * Each press calls the panel's showErrorDialog with the AppSettings singleton; the listener holds
 * nothing except its panel.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;

/** Shows the details of the last failed connectivity test. */
class ViewDetailsListener extends SelectionAdapter {

    final ProxySettingsPanel panel;

    ViewDetailsListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.showErrorDialog(AppSettings.getInstance());
    }
}
