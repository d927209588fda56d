/*
 * Keeps the applyLimit flag of RemoveFieldDialog equal to the checked state of the button it was
 * built with, and updates it on every selection of that button.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FlagToggleListener extends SelectionAdapter {

    final Button toggleButton;
    final RemoveFieldDialog owner;

    FlagToggleListener(RemoveFieldDialog dialog, Button button) {
        owner = dialog;
        toggleButton = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyLimit = toggleButton.getSelection();

    }

}
