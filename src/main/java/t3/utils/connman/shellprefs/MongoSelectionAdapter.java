/*
 * Disables the custom path controls whenever the mongo radio changes, and refreshes the version
 * shown in its label.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoSelectionAdapter extends SelectionAdapter {

    final IntelliShellPreferencesPanel owner;

    MongoSelectionAdapter(IntelliShellPreferencesPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.setExecutableEnabled(false);
        // SWT also fires this event for the radio that loses its selection, so only a newly
        // selected radio triggers a fetch.
        if (owner.mongoButton.getSelection()) {
            owner.refreshMongoVersion();
        }
    }
}
