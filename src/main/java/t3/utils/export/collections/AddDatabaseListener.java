package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a database to the selected connection (the tool bar's button). */
class AddDatabaseListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   AddDatabaseListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The panel works out the selected connection; this only forwards the button press.
      this.panel.addDatabase();
   }
}
