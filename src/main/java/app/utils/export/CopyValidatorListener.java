/*
 * Selection listener that stores the validator checkbox's checked state into the copy dialog's
 * copyValidator field on every click, later read through isCopyValidator.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CopyValidatorListener extends SelectionAdapter {
    final Button checkbox;
    final CopyCollectionDialog dialog;

    CopyValidatorListener(CopyCollectionDialog dialog, Button button) {
        this.dialog = dialog;
        this.checkbox = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.copyValidator = checkbox.getSelection();
    }
}
