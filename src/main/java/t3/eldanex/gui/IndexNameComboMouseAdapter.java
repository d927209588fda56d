package t3.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** Reads the collection's index names again when the index name list is clicked. */
class IndexNameComboMouseAdapter extends MouseAdapter {

    final IndexHintComposite composite;

    IndexNameComboMouseAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        composite.refreshIndexNames();
    }
}
