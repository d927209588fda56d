package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Reads the selected node's connection again (the context menu's entry). */
class RefreshMenuListener extends SelectionAdapter {
   /**
    * The panel every click acts on; set once in the constructor and never replaced.
    */
   final CollectionTreePanel panel;

   RefreshMenuListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.panel.refresh();
   }
}
