package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the chosen preset query of the delete dialog into its query editor.
 */
class CancelSelectionListener extends SelectionAdapter {

    final DeleteDocumentsDialog dialog;


    CancelSelectionListener(DeleteDocumentsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.applyPresetQuery();
    }
}
