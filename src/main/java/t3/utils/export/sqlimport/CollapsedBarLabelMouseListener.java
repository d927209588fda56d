package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the collapsed preview bar's label shows the output preview again. */
class CollapsedBarLabelMouseListener extends MouseAdapter {

    final SqlImportTab owner;

    CollapsedBarLabelMouseListener(SqlImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // The label needs its own listener because mouse events on it do not reach the bar
        // underneath.
        owner.hidePreview();
    }
}
