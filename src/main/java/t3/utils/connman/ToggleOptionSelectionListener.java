/*
 * Checkbox handler that copies the checkbox's new state into the user preferences' enabled setting
 * and saves the preferences at once.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.preferences.UserPreferences;

class ToggleOptionSelectionListener extends SelectionAdapter {
    ToggleOptionSelectionListener(SettingsPanel owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Update the setting and commit
        UserPreferences.getInstance().setEnabled(checkbox.getSelection());
        // Each toggle triggers its own save of the whole preferences store.
        UserPreferences.getInstance().save();
    }

    final Button checkbox;

    final SettingsPanel owner;
}
