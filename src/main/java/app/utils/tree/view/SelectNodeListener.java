/*
 * Selection listener bound to one operation; selecting its widget asks the owning tree's selector
 * to select that operation.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.Operation;

class SelectNodeListener extends SelectionAdapter {
   final Operation operation;
   final OperationTree owner;

   SelectNodeListener( OperationTree owner, Operation operation ) {
      this.owner = owner;
      this.operation = operation;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      this.owner.selector.select( this.operation );
   }
}
