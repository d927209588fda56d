/*
 * Copies the "Validate JSON before import" check box's state into the tab's validateJson flag on
 * each click and then marks the tab dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Validate JSON before import" check box. */
class ValidateSelectionListener extends SelectionAdapter {

    final JsonImportTab owner;

    ValidateSelectionListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The flag is read from the check box itself rather than from the event.
        owner.validateJson = owner.validateJsonCheckbox.getSelection();
        owner.markDirty();
    }
}
