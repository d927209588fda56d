package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The button of the output preview's header: collapses the preview into a bar. */
class ExpandPreviewListener extends SelectionAdapter {

    final CollectionImportTab owner;

    ExpandPreviewListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Passes the button press to the tab's maximizePreview; nothing in the event is used.
        owner.maximizePreview();
    }
}
