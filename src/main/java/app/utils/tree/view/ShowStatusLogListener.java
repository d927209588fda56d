/*
 * Shows the status log of the window's selected operation in the operation tree, and does nothing
 * when no operation is selected.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.AppWindow;

class ShowStatusLogListener extends SelectionAdapter {

   final AppWindow window;
   final OperationsTab tab;

   ShowStatusLogListener( OperationsTab tab, AppWindow window ) {
      this.tab = tab;
      this.window = window;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      this.window.getSelectedTree().ifPresent( operation -> this.window.getOperationTree().showStatusLog( operation ) );
   }
}
