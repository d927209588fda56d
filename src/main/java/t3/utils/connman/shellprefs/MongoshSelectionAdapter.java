/*
 * Disables the custom path controls whenever the mongosh radio changes, and refreshes the version
 * shown in its label.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoshSelectionAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    MongoshSelectionAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setExecutableEnabled(false);
        // Checked because the radio losing its selection receives this event too.
        if (owner.mongoshButton.getSelection()) {
            owner.refreshMongoshVersion();
        }
    }
}
