/*
 * Forwards each selection on the widget it is attached to into clear() on the OptionsDialog given
 * at construction.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clear selection listener.
 */
class ClearSelectionListener extends SelectionAdapter {

    final OptionsDialog dialog;

    ClearSelectionListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.clear();
    }
}
