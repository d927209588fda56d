/*
 * Each click on the delete dialog's history checkbox copies its checked state into the dialog's
 * package-visible options as the delete-history setting.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Mirrors the history checkbox of the delete dialog into its options. */
class DeleteHistoryToggleListener extends SelectionAdapter {
    final Button toggleButton;
    final DeleteDocumentsDialog owner;

    DeleteHistoryToggleListener(DeleteDocumentsDialog dialog, Button button) {
        owner = dialog;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the button's state at each event rather than toggling, so the setting always
        // matches the checkbox.
        owner.options.setDeleteHistory(toggleButton.getSelection());
    }
}
