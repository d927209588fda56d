package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar shows the output preview again. */
class CollapsedBarMouseListener extends MouseAdapter {

    final SqlImportTab owner;

    CollapsedBarMouseListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // mouseUp fires for any mouse button, so every kind of click makes the same call.
        owner.hidePreview();
    }
}
