/*
 * Copies the insertion mode chosen in the combo onto the owning collection import tab and marks
 * the tab dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.DocumentCopyMode;

/** The insertion mode chosen in its combo. */
class InsertionModeListener extends SelectionAdapter {

    final CollectionImportTab owner;

    InsertionModeListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The index is used as a DocumentCopyMode ordinal, so the combo items must follow the
        // enum's order.
        owner.insertMode = DocumentCopyMode.values()[owner.insertModeCombo.getSelectionIndex()];
        owner.markDirty();
    }
}
