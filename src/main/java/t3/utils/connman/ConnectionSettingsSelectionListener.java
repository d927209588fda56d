/*
 * Selection handler for the enable checkbox: each selection enables or disables the dialog's
 * controls to match whether the checkbox is now checked.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSettingsSelectionListener extends SelectionAdapter {
    ConnectionSettingsSelectionListener(ConnectionSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.setControlsEnabled(dialog.enableCheckbox.getSelection());
    }

    final ConnectionSettingsDialog dialog;
}
