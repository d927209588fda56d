package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a database to the selected connection (the context menu's entry). */
class AddDatabaseMenuListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   AddDatabaseMenuListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Same action as the tool bar's button, reached from the context menu.
      this.panel.addDatabase();
   }
}
