/*
 * Supplies a table column's text from each row's index; every element is cast to LabelledItem, so
 * other element types fail.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.LabelledItem;
import t3.eldanex.gui.model.UnitRow;

public class IndexLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {

    LabelledItem item = (LabelledItem) element;

    // Only UnitRow items carry an index; other labelled items get null text.
    if (item instanceof UnitRow) {
      return Integer.toString(((UnitRow) item).getIndex());
    }
    return null;
  }

  @Override
  public Color getForeground(Object element) {

    return super.getForeground(element);
  }

}
