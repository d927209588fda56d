/*
 * Focus listener that asks the application window to activate the tab's shell whenever the watched
 * widget gains focus.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.gui.AppWindow;

class ActivateWindowListener extends FocusAdapter {

   final AppWindow window;
   final OperationsTab tab;

   ActivateWindowListener( OperationsTab tab, AppWindow window ) {
      this.tab = tab;
      this.window = window;
   }

   @Override
   public void focusGained( FocusEvent e ) {
      this.window.activate( this.tab.getShell() );
   }
}
