package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the output preview's label collapses the preview into a bar. */
class QueryPanel extends MouseAdapter {

    final JsonImportTab owner;

    QueryPanel(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Calls showOutputPreview on release of any mouse button.
        owner.showOutputPreview();
    }
}
