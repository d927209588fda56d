package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Discard changes and continue": a button the dialog does not close by itself, so this closes it.
 */
class TreePanel extends SelectionAdapter {

    final UnsavedChangesDialog dialog;

    TreePanel(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Set before close, so getChosenTask returns DISCARD once open returns.
        dialog.chosenTask = TaskChoice.DISCARD;
        dialog.close();
    }
}
