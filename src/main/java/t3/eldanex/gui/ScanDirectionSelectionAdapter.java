/*
 * When the scan direction changes, the hint value is worked out again first, so that the query
 * code and the listeners notified after it both see the new hint.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Another scan direction gives another hint. */
class ScanDirectionSelectionAdapter extends SelectionAdapter {

    final IndexHintComposite composite;

    ScanDirectionSelectionAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.recomputeHintValue();
        composite.updateQueryCode();
        composite.fireListeners();
    }
}
