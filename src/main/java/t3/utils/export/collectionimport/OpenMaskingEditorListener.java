package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Open field masking editor" button of the collection import. */
class OpenMaskingEditorListener extends SelectionAdapter {

    final CollectionImportTab owner;

    OpenMaskingEditorListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Passes the press to the tab; nothing in the event is used.
        owner.openMaskingEditor();
    }
}
