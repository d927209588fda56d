/*
 * When the type combo changes, re-reads the current value and updates the field state of
 * FieldDialogBase, then refreshes content and refocuses if a focus control exists. Finally it
 * records the chosen type from selectableTypes, whose order must match the combo items.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TypeSelectionListener2 extends SelectionAdapter {

    final FieldDialogBase owner;

    TypeSelectionListener2(FieldDialogBase dialog) {
        owner = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.currentValue = owner.readCurrentValue();
        owner.updateFieldState();

        if (owner.focusControl != null) {
            owner.refreshContent();
            owner.focusControl.setFocus();
        }

        if (owner.typeCombo.getSelectionIndex() != -1) {
            owner.selectedType = owner.selectableTypes[owner.typeCombo.getSelectionIndex()];
        }
    }
}
