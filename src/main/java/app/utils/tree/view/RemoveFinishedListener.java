/*
 * Removes the window's selected operation from the tree when it has finished, refreshes the tree,
 * and disables the four per-selection buttons until a new tree selection enables them again.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.AppWindow;

class RemoveFinishedListener extends SelectionAdapter {
   final AppWindow window;
   final ToolItem cancelItem;
   final ToolItem logItem;
   final ToolItem revealItem;
   final ToolItem removeItem;
   final OperationsTab tab;

   RemoveFinishedListener( OperationsTab tab, AppWindow window, ToolItem cancelItem, ToolItem logItem, ToolItem revealItem, ToolItem removeItem ) {
      this.tab = tab;
      this.window = window;
      this.cancelItem = cancelItem;
      this.logItem = logItem;
      this.revealItem = revealItem;
      this.removeItem = removeItem;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      this.window.getOperations().getSelected().ifPresent( operation -> {
         // With an unfinished operation or an empty selection, nothing changes and the buttons
         // keep their state.
         if ( operation.isFinished() ) {
            this.window.getOperationTree().remove( operation );
            // Refreshes after removal so the viewer drops the removed item.
            this.window.getOperationTree().refresh();
            disableItems();
         }
      } );
   }

   private void disableItems() {
      this.cancelItem.setEnabled( false );
      this.logItem.setEnabled( false );
      this.revealItem.setEnabled( false );
      this.removeItem.setEnabled( false );
   }
}
