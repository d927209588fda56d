/*
 * Sets the toolbar buttons to match the selected operation: reveal needs a location, the log needs
 * the tab to report that the operation can be opened, and cancel needs an unfinished operation.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.WidgetUtils;
import t3.eldanex.gui.AppWindow;

class UpdateButtonsListener extends SelectionAdapter {
   final ToolItem revealItem;
   final ToolItem logItem;
   final ToolItem cancelItem;
   final ToolItem removeItem;
   final AppWindow window;
   final OperationsTab tab;

   UpdateButtonsListener( OperationsTab tab, ToolItem revealItem, ToolItem logItem, ToolItem cancelItem, ToolItem removeItem, AppWindow window ) {
      this.tab = tab;
      this.revealItem = revealItem;
      this.logItem = logItem;
      this.cancelItem = cancelItem;
      this.removeItem = removeItem;
      this.window = window;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      // Work is skipped only when all four items are disposed; with no selected operation, the
      // buttons keep their previous state.
      if ( !WidgetUtils.allDisposed( this.revealItem, this.logItem, this.cancelItem, this.removeItem ) ) {
         this.window.getSelectedTree().ifPresent( operation -> {
            this.revealItem.setEnabled( operation.getLocation() != null );
            this.logItem.setEnabled( this.tab.canOpenOperation( operation ) );
            this.cancelItem.setEnabled( !operation.isFinished() );
            // Enabled for unfinished operations too; RemoveFinishedListener then leaves those in
            // place.
            this.removeItem.setEnabled( true );
         } );
      }
   }
}
