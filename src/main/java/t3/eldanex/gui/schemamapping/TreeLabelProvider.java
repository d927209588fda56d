/*
 * Casts each element to TreeNode and takes its text, foreground colour and tooltip from it, so the
 * viewer must hold only TreeNodes; a null colour keeps the viewer's default colour.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider that gets the text from a TreeNode object.
 */
class TreeLabelProvider extends ColumnLabelProvider {
  final NodeOwner owner;

  TreeLabelProvider(NodeOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    return ((TreeNode)element).getText();
  }
  
  @Override
  public Color getForeground(Object element)
  {
    return ((TreeNode)element).getForegroundColor();
  }
  
  @Override
  public String getToolTipText(Object e)
  {
    return ((TreeNode)e).getToolTipText();
  }
}
