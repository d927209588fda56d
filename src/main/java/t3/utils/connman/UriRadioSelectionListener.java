package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the connection string route enables the URI field and puts the cursor there.
 */
class UriRadioSelectionListener extends SelectionAdapter {

    final NewConnectionDialog dialog;

    UriRadioSelectionListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT also signals a radio button that loses the selection, so only the newly chosen one
        // acts.
        if (dialog.uriRadio.getSelection()) {
            dialog.uriText.setEnabled(true);
            dialog.uriText.setFocus();
        }
    }
}
