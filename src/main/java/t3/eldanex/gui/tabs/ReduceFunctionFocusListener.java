/*
 * Whenever the control it listens to gains focus, records STAGES as the focus area on the screen
 * of the given ReduceFunctionTab.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class ReduceFunctionFocusListener extends FocusAdapter {
  final ReduceFunctionTab tab;

  ReduceFunctionFocusListener(final ReduceFunctionTab tab) {
    this.tab = tab;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    tab.screen.focusArea = FocusArea.STAGES;
  }
}
