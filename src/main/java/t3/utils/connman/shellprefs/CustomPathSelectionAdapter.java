/*
 * Listener on the custom-path radio that enables the executable path field and its browse button
 * on every selection event it receives.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomPathSelectionAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    CustomPathSelectionAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setExecutableEnabled(true);
    }
}
