/*
 * Column label provider that takes both its styled text and its tool tip from the LabelledItem
 * element, so one item decides what the cell shows and what appears on hover. Plain getText is
 * inherited unchanged.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.LabelledItem;

public class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

  @Override
  public String getToolTipText(Object element) {
    return ((LabelledItem) element).getToolTip();
  }


  @Override
  public Color getForeground(Object element) {
    return super.getForeground(element);
  }

  @Override
  public StyledString getStyledText(Object element) {
    return ((LabelledItem) element).getStyledLabel();
  }
}
