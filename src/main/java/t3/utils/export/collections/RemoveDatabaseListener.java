package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Removes the selected database added here (the tool bar's button). */
class RemoveDatabaseListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   RemoveDatabaseListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // No argument is passed, so the panel takes the database from its own selection.
      this.panel.removeDatabase();
   }
}
