package t3.utils.export.collections;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/** Builds the tree's context menu for the selection each time it opens. */
class ContextMenuListener extends MenuAdapter {
   final CollectionTreePanel panel;

   ContextMenuListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void menuShown(MenuEvent e) {
      // Filled each time the menu shows, so its entries match the selection at that moment.
      this.panel.fillContextMenu();
   }
}
