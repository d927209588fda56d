/*
 * Tree node for a dataset that is part of the join tree; it answers definition and info queries
 * from the DatasetInfo it wraps. Its label is the join condition whenever the owner's metadata has
 * an entry for the dataset. Its text turns red when the dataset has an alias and is already in the
 * owner's repository.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.datasets.DatasetDefinition;
import t3.utils.datasets.DatasetInfo;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconLoader;

class MainDatasetNode extends DatasetNode {
  private final DatasetInfo dataset;
  final TreeInput owner;

  public MainDatasetNode(TreeInput owner, MappingNode parent, DatasetInfo dataset)
  {
    super(owner, parent);
    this.owner = owner;
    this.dataset = dataset;
  }

  @Override
  public DatasetDefinition getDatasetDef()
  {
    return dataset.getDefinition();
  }
  
  @Override
  public DatasetInfo getDataset()
  {
    return dataset;
  }

  @Override
  public Image getIcon()
  {
    return IconLoader.load(IconName.MainDataSet);
  }
  
  @Override
  public String getLabel()
  {
    // Without metadata for this dataset, return the default label.
    if (owner.metadata.lookup(dataset) == null) {
      return super.getLabel();
    }
    
    return JoinTreeComposite.buildJoinCondition(dataset.getDefinition().getName(), dataset.getAlias(), dataset.getJoins());
  }
  
  @Override
  public Color getForegroundColor()
  {
    if (dataset.getAlias() == null) {
      return null;
    } else {
      if (owner.repository.contains(dataset)) {
        // Display.getCurrent is non-null only on the UI thread, so this must be called there.
        return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
      } else {
        return null;
      }
    }
  }
}
