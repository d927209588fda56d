/*
 * Vetoes any text edit whose inserted text contains a '.'. Setting doit to false drops the whole
 * insertion, so pasting "a.b" inserts nothing.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Rejects any input containing a '.' in field names.
 */
class FieldNameVerifyListener implements VerifyListener {

    final FieldDialogBase splitterPanel;

    FieldNameVerifyListener(FieldDialogBase splitterPanel) {
        this.splitterPanel = splitterPanel;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        if (e.text.indexOf('.') >= 0) {
            e.doit = false;
        }
    }
}
