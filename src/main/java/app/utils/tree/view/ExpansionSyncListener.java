/*
 * Copies expansion changes from the viewer into the model: each expand or collapse event on an
 * OperationNode sets that node's expanded flag, and OperationTreeViewer reads the flag back when
 * it sets item expansion.
 */
package app.utils.tree.view;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import app.utils.tree.OperationNode;

class ExpansionSyncListener implements ITreeViewerListener {
   final OperationTreeViewer viewer;

   ExpansionSyncListener( OperationTreeViewer viewer ) {
      this.viewer = viewer;
   }

   @Override
   public void treeCollapsed( TreeExpansionEvent event ) {
      Object element = event.getElement();
      // Elements of other types are ignored.
      if ( element instanceof OperationNode ) {
         ( (OperationNode) element ).setExpanded( false );
      }
   }

   @Override
   public void treeExpanded( TreeExpansionEvent event ) {
      Object element = event.getElement();
      if ( element instanceof OperationNode ) {
         ( (OperationNode) element ).setExpanded( true );
      }
   }
}
