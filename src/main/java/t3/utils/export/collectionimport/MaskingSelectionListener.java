package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Open field masking editor" button: edits the masking of the selected source. */
class MaskingSelectionListener extends SelectionAdapter {

    final JsonImportTab owner;

    MaskingSelectionListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Passes the press to the tab, which finds the selected source itself.
        owner.openMaskingEditor();
    }
}
