package t3.utils.export.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Reads the selected node's connection again (the tool bar's button). */
class RefreshListener extends SelectionAdapter {
   final CollectionTreePanel panel;

   RefreshListener(CollectionTreePanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The panel finds the selected node's connection; this only forwards the press.
      this.panel.refresh();
   }
}
