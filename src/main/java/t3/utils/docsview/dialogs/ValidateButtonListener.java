/*
 * Passes each press of the button it is added to on to the query check of the delete-documents
 * dialog it was built with.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Checks the query of the delete dialog. */
class ValidateButtonListener extends SelectionAdapter {
    final DeleteDocumentsDialog dialog;

    ValidateButtonListener(DeleteDocumentsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.validateQuery();
    }
}
