package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Tests the connection to the program's services through the chosen proxy. */
class TestConnectivityListener extends SelectionAdapter {

    final ProxySettingsPanel panel;

    TestConnectivityListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Each press starts a test through the panel; this holds no state.
        panel.testConnectivity();
    }
}
