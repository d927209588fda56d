/*
 * Records STAGES as the focus area of the owning tab's screen whenever the control it listens to
 * gains focus.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class OwnerStagesFocusListener extends FocusAdapter {
  final OwnerTab tab;

  OwnerStagesFocusListener(final OwnerTab tab) {
    this.tab = tab;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    tab.screen.focusArea = FocusArea.STAGES;
  }
}
