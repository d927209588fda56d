/*
 * Menu listener that lets the owning operation tree prepare the given context menu each time the
 * menu is shown.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {
   final Menu menu;
   final OperationTree owner;

   ContextMenuListener( OperationTree owner, Menu menu ) {
      this.owner = owner;
      this.menu = menu;
   }

   @Override
   public void menuShown( MenuEvent e ) {
      this.owner.prepareContextMenu( this.menu );
   }
}
