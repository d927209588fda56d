package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Choosing the index specification radio button makes it the kind of hint. */
class IndexSpecSelectionAdapter extends SelectionAdapter {

    final IndexHintComposite composite;

    IndexSpecSelectionAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A radio button also fires when it is deselected; that event, and choosing the kind
        // already in use, change nothing.
        if (!composite.indexSpecButton.getSelection() || composite.hintType == IndexHintType.INDEX_SPEC_DOC) {
            return;
        }
        composite.hintType = IndexHintType.INDEX_SPEC_DOC;
        // the radio buttons sit in separate panels, so the others are cleared by hand
        composite.setUseHint(true);
    }
}
