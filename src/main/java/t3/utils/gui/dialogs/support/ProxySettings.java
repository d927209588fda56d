package t3.utils.gui.dialogs.support;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.pages.PreferencePageId;

/** Opens the proxy settings, for places that need network access fixed first. */
public final class ProxySettings {

    private ProxySettings() {
    }

    /** Opens the options on the proxy page and returns once they are closed. */
    public static void open(Shell parent) {
        // Returns only after the dialog closes, so callers can retry network access right
        // afterwards.
        PreferencesDialog.open(parent, PreferencePageId.PROXY);
    }
}
