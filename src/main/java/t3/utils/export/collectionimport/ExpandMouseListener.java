package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the output preview's header collapses the preview into a bar. */
class ExpandMouseListener extends MouseAdapter {

    final JsonImportTab owner;

    ExpandMouseListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Runs on any button's release; the event's button is never checked.
        owner.showOutputPreview();
    }
}
