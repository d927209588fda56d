package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Choosing the index name radio button makes it the kind of hint. */
class IndexNameSelectionAdapter extends SelectionAdapter {

    final IndexHintComposite composite;

    IndexNameSelectionAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A radio button also fires when it is deselected; that event, and choosing the kind
        // already in use, change nothing.
        if (!composite.indexNameButton.getSelection() || composite.hintType == IndexHintType.INDEX_NAME) {
            return;
        }
        composite.hintType = IndexHintType.INDEX_NAME;
        // the radio buttons sit in separate panels, so the others are cleared by hand
        composite.setUseHint(true);
    }
}
