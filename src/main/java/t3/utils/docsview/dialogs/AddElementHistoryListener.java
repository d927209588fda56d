package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Mirrors the history checkbox of the add-element dialog into its history options. */
class AddElementHistoryListener extends SelectionAdapter {
    final Button toggleButton;
    final AddElementDialog owner;

    AddElementHistoryListener(AddElementDialog dialog, Button button) {
        owner = dialog;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The box's state is read after the click, so the update-history option always matches the
        // checkbox.
        owner.historyOptions.setUpdateHistory(toggleButton.getSelection());
    }
}
