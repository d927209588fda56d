package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the output preview's header collapses the preview into a bar. */
class ExpandPreviewMouseListener extends MouseAdapter {

    final CollectionImportTab owner;

    ExpandPreviewMouseListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Runs on release of any mouse button; the event's details are not looked at.
        owner.maximizePreview();
    }
}
