/*
 * On each selection, copies the checked state of the history checkbox of RenameFieldDialog into
 * that dialog's DocsViewOptions as the update-history setting, so the caller's options object
 * holds the choice.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RenameHistoryToggleListener extends SelectionAdapter {

    final Button toggleButton;
    final RenameFieldDialog owner;

    RenameHistoryToggleListener(RenameFieldDialog dialog, Button button) {
        owner = dialog;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.options.setUpdateHistory(toggleButton.getSelection());

    }
}
