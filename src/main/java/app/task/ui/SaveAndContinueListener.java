package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save and continue": the dialog's OK button, which closes it.
 */
class SaveAndContinueListener extends SelectionAdapter {

    final UnsavedChangesDialog dialog;

    SaveAndContinueListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only records SAVE in the dialog; this listener closes nothing itself.
        dialog.chosenTask = TaskChoice.SAVE;
    }
}
