/*
 * Selection handler that runs the action dialog's action each time its control is selected.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogActionSelectionListener extends SelectionAdapter {

    DialogActionSelectionListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.runAction();
    }

    final ActionDialog dialog;
}
