package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Removes the selected collection added here (the tool bar's button). */
class RemoveCollectionListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   RemoveCollectionListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // No argument is passed, so the panel picks the collection from its own selection.
      this.panel.removeCollection();
   }
}
