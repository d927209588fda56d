/*
 * Shows each element's own label as the column text, casting every element to LabelledItem; the
 * foreground colour stays the default.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.LabelledItem;

public class NameLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {
    return ((LabelledItem) element).getLabel();
  }

  @Override
  public Color getForeground(Object element) {

    return super.getForeground(element);
  }

}
