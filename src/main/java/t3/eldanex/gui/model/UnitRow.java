/*
 * A table row bound to one ScriptUnit, with a changeable index and an optional tab item. Its
 * labels are read from the unit on each call, so they follow later changes to the unit.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitRow implements LabelledItem {

  private int Ym;
  private ScriptUnit UU;
  private CTabItem Yn;

  public UnitRow(int index, ScriptUnit unit) {
    this.Ym = index;
    this.UU = unit;
  }

  @Override
  public String getDescription() {
    return UU.getSourceLabel().describe();
  }

  @Override
  public StyledString getStyledLabel() {
    return UU.getSource().getStyledName();
  }


  @Override
  public String getLabel() {
    // With no target the label is empty, and an invalid target shows its stored message instead of
    // its description.
    if (UU.getTarget() == null) return "";
    if (!UU.getTarget().isValid()) {
      return UU.getTarget().getInvalidPath();
    }
    return UU.getTarget().describe();
  }

  @Override
  public String getToolTip() {
    return UU.getSourceLabel().describe();
  }

  public int getIndex() {
    return Ym;
  }

  public CTabItem getTabItem() {
    return Yn;
  }

  public void setIndex(int index) {
    this.Ym = index;
  }

  public void setTabItem(CTabItem tabItem) {
    this.Yn = tabItem;
  }

  public ScriptUnit getUnit() {
    return UU;
  }

}
