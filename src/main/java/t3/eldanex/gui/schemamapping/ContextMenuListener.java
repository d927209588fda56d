/*
 * Fills the menu only when it is about to appear. The EditHandler populates it on each showing, so
 * its entries are decided then rather than at construction.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {
    final Menu menu;
    final EditHandler handler;

    ContextMenuListener(final EditHandler handler, final Menu menu) {
        super();
        this.handler = handler;
        this.menu = menu;
    }

    @Override
    public void menuShown( final MenuEvent e ) {
        handler.fillContextMenu( menu );
    }
}
