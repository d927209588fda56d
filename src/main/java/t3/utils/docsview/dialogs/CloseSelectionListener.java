/*
 * Forwards each selection on the widget it is attached to into closeDialog() on the OptionsDialog
 * given at construction.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Close selection listener.
 */
class CloseSelectionListener extends SelectionAdapter {

    final OptionsDialog dialog;

    CloseSelectionListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.closeDialog();
    }
}
