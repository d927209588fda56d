/*
 * Forwards each selection on the widget it is attached to into apply() on the OptionsDialog given
 * at construction.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Apply selection listener.
 */
class ApplySelectionListener extends SelectionAdapter {

    final OptionsDialog dialog;

    ApplySelectionListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.apply();

    }
}
