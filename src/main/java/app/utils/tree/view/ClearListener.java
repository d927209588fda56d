/*
 * Selection listener that clears the owning operation tree each time its widget is selected.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener extends SelectionAdapter {
   final OperationTree owner;

   ClearListener( OperationTree owner ) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      this.owner.clear();
   }
}
