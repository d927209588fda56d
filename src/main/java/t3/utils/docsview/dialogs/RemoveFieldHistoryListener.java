/*
 * Each time the history checkbox of RemoveFieldDialog is checked or cleared, writes its state into
 * that dialog's historyOptions as the update-history setting.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RemoveFieldHistoryListener extends SelectionAdapter {

    final Button toggleButton;
    final RemoveFieldDialog owner;

    RemoveFieldHistoryListener(RemoveFieldDialog dialog, Button button) {
        owner = dialog;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.historyOptions.setUpdateHistory(toggleButton.getSelection());

    }
}
