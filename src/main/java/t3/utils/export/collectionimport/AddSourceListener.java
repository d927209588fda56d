package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Add source" button: asks for JSON files to import. */
class AddSourceListener extends SelectionAdapter {

    final JsonImportTab owner;

    AddSourceListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // All work happens in the owning tab; this listener only passes the click on.
        owner.addSourceFiles();
    }
}
