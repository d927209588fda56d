/*
 * Selection listener bound to one node when it is created; selecting its widget copies that node's
 * label text to the clipboard through the shared clipboard helper.
 */
package app.utils.tree.view;

import app.utils.Clipboards;
import app.utils.tree.OperationNode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyNameListener extends SelectionAdapter {

   final OperationNode node;
   final OperationTree owner;

   CopyNameListener( OperationTree owner, OperationNode node ) {
      this.owner = owner;
      this.node = node;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      Clipboards.copyText( this.node.getLabel().getString() );
   }
}
