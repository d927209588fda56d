/*
 * On selection, stores TaskChoice.CANCEL in the dialog's chosenTask field, where its other buttons
 * store their own choices.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Cancel": the dialog's cancel button, which closes it.
 */
class CancelListener extends SelectionAdapter {

    final UnsavedChangesDialog dialog;

    CancelListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.chosenTask = TaskChoice.CANCEL;
    }
}
