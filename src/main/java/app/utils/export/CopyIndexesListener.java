/*
 * Keeps CopyCollectionDialog.copyIndexes equal to its checkbox by writing the checkbox's selection
 * into that field on each selection event.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the indexes checkbox state into the dialog on every toggle.
 */
class CopyIndexesListener extends SelectionAdapter {
    final Button checkbox;
    final CopyCollectionDialog dialog;

    CopyIndexesListener(CopyCollectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.checkbox = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.copyIndexes = checkbox.getSelection();
    }
}
