/*
 * Selection handler that empties the given text field each time its control is selected, leaving
 * the field in place but blank.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class ClearTextSelectionListener extends SelectionAdapter {
    ClearTextSelectionListener(ConnectionSettingsDialog dialog, Text text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        text.setText("");
    }

    final Text text;

    final ConnectionSettingsDialog dialog;
}
