/*
 * Feeds a JFace tree viewer from ExportNode objects. The viewer input must itself be an ExportNode
 * array, and the children, parent and child presence of each element are read directly from its
 * node.
 */
package t3.utils.export.collections;

import org.eclipse.jface.viewers.ITreeContentProvider;

class NodeContentProvider implements ITreeContentProvider {
   final ExportTree master;

   NodeContentProvider(ExportTree master) {
      this.master = master;
   }

   public Object[] getElements(Object inputElement) {
      return (ExportNode[])inputElement;
   }

   @Override
   public Object[] getChildren(Object parentElement) {
      return ((ExportNode)parentElement).getChildren().toArray();
   }

   public Object getParent(Object element) {
      return ((ExportNode)element).getParent();
   }

   @Override
   public boolean hasChildren(Object element) {
      return ((ExportNode)element).hasChildren();
   }
}
