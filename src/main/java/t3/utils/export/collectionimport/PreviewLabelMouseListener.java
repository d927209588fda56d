package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar's label shows the output preview again. */
class PreviewLabelMouseListener extends MouseAdapter {

    final CollectionImportTab owner;

    PreviewLabelMouseListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Any mouse button's release calls restoreLayout; nothing else is read from the event.
        owner.restoreLayout();
    }
}
