package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the output preview's label collapses the preview into a bar. */
class PreviewHeaderLabelMouseListener extends MouseAdapter {

    final SqlImportTab owner;

    PreviewHeaderLabelMouseListener(SqlImportTab owner) {
        // Holds the tab only to call back into it on a mouse release.
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.showPreview();
    }
}
