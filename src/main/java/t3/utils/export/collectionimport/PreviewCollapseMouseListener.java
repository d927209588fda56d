package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar shows the output preview again. */
class PreviewCollapseMouseListener extends MouseAdapter {

    final CollectionImportTab owner;

    PreviewCollapseMouseListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Any button's release calls restoreLayout; the event is ignored.
        owner.restoreLayout();
    }
}
