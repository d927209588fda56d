package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The button of the collapsed preview bar: shows the output preview again. */
class CollapsePreviewListener extends SelectionAdapter {

    final CollectionImportTab owner;

    CollapsePreviewListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Passes the click to the tab's restoreLayout; the listener keeps no state beyond its
        // owner.
        owner.restoreLayout();
    }
}
