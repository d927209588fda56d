/*
 * Listener on the PATH radio that disables the custom executable field and its browse bar whenever
 * the radio changes.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathSelectionAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    PathSelectionAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setExecutableEnabled(false);
    }
}
