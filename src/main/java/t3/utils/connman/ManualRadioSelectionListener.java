package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing manual configuration disables the URI field, whose text is then not used.
 */
class ManualRadioSelectionListener extends SelectionAdapter {

    final NewConnectionDialog dialog;

    ManualRadioSelectionListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT also notifies a radio when it is deselected, so the field is enabled again when
        // another choice is made.
        dialog.uriText.setEnabled(!dialog.manualRadio.getSelection());
    }
}
