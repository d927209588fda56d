/*
 * Forwards each click of the remove button to the JSON import tab, which removes the selected
 * sources.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Remove source" button: removes the selected sources. */
class RemoveSourceListener extends SelectionAdapter {

    final JsonImportTab owner;

    RemoveSourceListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeSelectedSources();
    }
}
