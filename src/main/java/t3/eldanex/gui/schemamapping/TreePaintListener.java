/*
 * Paint listener for the join tree that, on Windows only, fills hot and selected rows itself. For
 * hot rows the GC foreground is set to the item's and the bounds are filled with the GC's current
 * background. Selected rows are filled with the system list-selection colours and have the
 * SELECTED bit removed from the event detail.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.OperatingSystem;

class TreePaintListener implements Listener {
    final JoinTreeComposite viewer;

    TreePaintListener(JoinTreeComposite viewer) {
        this.viewer = viewer;
    }

    @Override
    public void handleEvent( Event event ) {
        final TreeItem item = (TreeItem) event.item;
        if ( ( event.detail & SWT.HOT ) != 0 && OperatingSystem.isWindows() ) {
            GC gc = event.gc;
            gc.setForeground( item.getForeground() );
            gc.fillRectangle( event.getBounds() );
        }
        // Fills the bounds with system colours, then clears SWT.SELECTED (2) from detail (-3 has
        // every bit set except 2).
        if ( ( event.detail & SWT.SELECTED ) != 0 && OperatingSystem.isWindows() ) {
            GC gc = event.gc;
            gc.setForeground( item.getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION_TEXT ) );
            gc.setBackground( item.getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
            gc.fillRectangle( event.getBounds() );
            event.detail &= -3;
        }
        // Runs for every event on every platform, setting the item's colours to their current
        // values.
        item.setForeground( item.getForeground() );
        item.setBackground( item.getBackground() );
    }
}
