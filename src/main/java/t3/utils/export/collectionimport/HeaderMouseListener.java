package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar's header shows the output preview again. */
class HeaderMouseListener extends MouseAdapter {

    final JsonImportTab owner;

    HeaderMouseListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Any button's release calls hideOutputPreview; the event's button and position go unused.
        owner.hideOutputPreview();
    }
}
