/*
 * Selection handler that asks the given view to close its dialog whenever the bound control is
 * selected.
 */
package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseDialogSelectionListener extends SelectionAdapter {
    CloseDialogSelectionListener(CloseableView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.closeDialog();
    }

    final CloseableView view;
}
