package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar's title shows the output preview again. */
class QueryType extends MouseAdapter {

    final SqlImportTab owner;

    QueryType(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Forwards the release of the mouse button; the tab changes the layout.
        owner.hidePreview();
    }
}
