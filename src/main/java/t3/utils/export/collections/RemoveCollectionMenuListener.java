package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Removes the selected collection added here (the context menu's entry). */
class RemoveCollectionMenuListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   RemoveCollectionMenuListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Does just what the tool bar's button does; both call the panel's removeCollection.
      this.panel.removeCollection();
   }
}
