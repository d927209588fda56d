package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.OperatingSystem;

/**
 * Custom painting runs only on Windows. On other platforms only the colour re-assignment at the
 * end happens.
 */
class TreePaintListener implements Listener {
    final JoinTreeComposite viewer;

    TreePaintListener(JoinTreeComposite viewer) {
        this.viewer = viewer;
    }

    @Override
    public void handleEvent( Event event ) {
        final TreeItem item = (TreeItem) event.item;
        if ( ( event.detail & 32 ) != 0 && OperatingSystem.isWindows() ) {
            GC gc = event.gc;
            gc.setForeground( item.getForeground() );
            gc.fillRectangle( event.getBounds() );
        }
        // Fills the bounds with system colours, then clears bit 2 from detail (-3 has every bit
        // set except 2).
        if ( ( event.detail & 2 ) != 0 && OperatingSystem.isWindows() ) {
            GC gc2 = event.gc;
            gc2.setForeground( item.getDisplay().getSystemColor( 27 ) );
            gc2.setBackground( item.getDisplay().getSystemColor( 26 ) );
            gc2.fillRectangle( event.getBounds() );
            event.detail &= -3;
        }
        // Re-applies the item's current colours.
        item.setForeground( item.getForeground() );
        item.setBackground( item.getBackground() );
    }
}
