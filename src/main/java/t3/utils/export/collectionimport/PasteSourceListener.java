package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Paste from clipboard" button: adds the clipboard's JSON as a source. */
class PasteSourceListener extends SelectionAdapter {

    final JsonImportTab owner;

    PasteSourceListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tab reads the clipboard and adds the source; this only forwards the press.
        owner.pasteFromClipboard();
    }
}
