/*
 * On each selection, copies the Skip checkbox's state into the dialog's applySkip field, so
 * isSkipApplied reports the latest checked state.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SkipSelectionListener extends SelectionAdapter {
    final RemoveFieldDialog dialog;
    final Button skipCheck;

    SkipSelectionListener(RemoveFieldDialog dialog, Button skipCheck) {
        this.dialog = dialog;
        this.skipCheck = skipCheck;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.applySkip = skipCheck.getSelection();
    }
}
