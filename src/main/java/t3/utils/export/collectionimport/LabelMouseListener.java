package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar's label shows the output preview again. */
class LabelMouseListener extends MouseAdapter {

    final JsonImportTab owner;

    LabelMouseListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Any button's release calls hideOutputPreview; the event is not inspected.
        owner.hideOutputPreview();
    }
}
