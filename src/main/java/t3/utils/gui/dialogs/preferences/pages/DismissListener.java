package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** Hides the connectivity error panel when its close mark is clicked. */
class DismissListener extends MouseAdapter {

    final ProxySettingsPanel panel;

    DismissListener(ProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        panel.showErrorPanel(false);
    }
}
