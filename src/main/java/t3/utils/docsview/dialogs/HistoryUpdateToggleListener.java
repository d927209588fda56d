/*
 * On each selection, copies the checked state of the history checkbox of RemoveElementDialog into
 * that dialog's DocsViewOptions as the update-history setting, so the caller's options object
 * holds the choice.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HistoryUpdateToggleListener extends SelectionAdapter {

    final Button toggleButton;
    final RemoveElementDialog owner;

    HistoryUpdateToggleListener(RemoveElementDialog d, Button button) {
        owner = d;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.options.setUpdateHistory(toggleButton.getSelection());

    }

}
