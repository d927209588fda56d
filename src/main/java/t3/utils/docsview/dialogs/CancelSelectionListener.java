package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel selection listener.
 */
class CancelSelectionListener extends SelectionAdapter {

    /**
     * The operation dialog that this listener cancels.
     */
    final OperationDialog dialog;


    CancelSelectionListener(OperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards the button press to the dialog's own cancel handling.
        dialog.cancel();
    }
}
