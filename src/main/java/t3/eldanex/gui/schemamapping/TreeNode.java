/*
 * Base class for nodes of a tree in which all nodes share the root's table repository and
 * metadata: a child copies both from its parent, while the root constructor takes them directly
 * and has no parent. Apart from getDataset, every method has a neutral default for subclasses to
 * override: no children, an empty key, text and description, and a null icon, tooltip and colours.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.Metadata;
import t3.utils.datasets.display.TableRepository;

abstract class TreeNode {
  private final TreeNode parent;
  protected final TableRepository repository;
  protected final Metadata metadata;

  public TreeNode(TreeNode parent)
  {
    // A null parent throws at once, so root nodes must use the other constructor.
    Validate.notNull(parent);
    this.parent = parent;
    this.repository = parent.repository;
    this.metadata = parent.metadata;
  }

  public TreeNode(TableRepository repository, Metadata metadata)
  {
    this.parent = null;
    this.repository = repository;
    this.metadata = metadata;
  }

  public final TreeNode getParent()
  {
    return parent;
  }
  
  public List getChildren()
  {
    return Collections.emptyList();
  }

  public abstract DatasetInfo getDataset();

  public String getKey()
  {
    return "";
  }

  public Image getIconImage()
  {
    return null;
  }

  public String getText()
  {
    return "";
  }

  public String getToolTipText()
  {
    return null;
  }

  public Color getForegroundColor()
  {
    return null;
  }
    
  public String getDescription()
  {
    return "";
  }

  public Color getBackgroundColor()
  {
    return null;
  }
  
}
