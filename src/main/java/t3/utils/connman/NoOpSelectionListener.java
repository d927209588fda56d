/*
 * Selection handler that ignores every selection event; attaching it gives a control a listener
 * that has no effect.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoOpSelectionListener extends SelectionAdapter {
    NoOpSelectionListener(ConnectionSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        // no operation
    }

    final ConnectionSettingsDialog dialog;
}
