package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a collection below the selected database (the tool bar's button). */
class AddCollectionListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   AddCollectionListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The panel works out the selected database; this only forwards the button press.
      this.panel.addCollection();
   }
}
