package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Choosing the collection scan radio button makes it the kind of hint. */
class CollectionScanSelectionAdapter extends SelectionAdapter {

    final IndexHintComposite composite;

    CollectionScanSelectionAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A radio button also fires on being deselected, and picking the kind already set changes
        // nothing; both return early.
        if (!composite.collectionScanButton.getSelection() || composite.hintType == IndexHintType.COLLECTION_SCAN) {
            return;
        }
        composite.hintType = IndexHintType.COLLECTION_SCAN;
        // the radio buttons sit in separate panels, so the others are cleared by hand
        composite.setUseHint(true);
    }
}
