/*
 * JFace tree viewer for operation nodes that installs its label and content providers and the
 * expansion listener, and lets each node's stored expanded flag override the expansion state the
 * viewer asks for.
 */
package app.utils.tree.view;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.tree.OperationNode;

public class OperationTreeViewer extends TreeViewer {

   public OperationTreeViewer( Tree editor ) {
      super( editor );

      addTreeListener( new ExpansionSyncListener( this ) );

      setLabelProvider( new DelegatingStyledCellLabelProvider( new OperationLabelProvider() ) );
      setContentProvider( new OperationContentProvider() );

      // Hash lookup lets the viewer find items by element, so elements need consistent equals and
      // hashCode.
      setUseHashlookup( true );
   }

   @Override
   protected void setExpanded( Item item, boolean expand ) {
      OperationNode node = OperationTree.nodeOf( (TreeItem) item );
      // For items backed by a node, the requested state is ignored in favour of the node's flag;
      // items without a node use the request.
      if ( node != null ) super.setExpanded( item, node.isExpanded() );
      else super.setExpanded( item, expand );
   }
}
