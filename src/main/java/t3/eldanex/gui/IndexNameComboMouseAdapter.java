package t3.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Reads the collection's index names when the index name list is clicked while it is still empty
 * (they could not be read when the panel was made).
 */
class IndexNameComboMouseAdapter extends MouseAdapter {

    final IndexHintComposite composite;

    IndexNameComboMouseAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Only an empty list is read again; once it holds names, a click just opens it.
        if (((Combo) e.widget).getItemCount() == 0) {
            composite.refreshIndexNames();
        }
    }
}
