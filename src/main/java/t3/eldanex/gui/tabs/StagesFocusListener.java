/*
 * Sets the focus area of the EditorTab's screen to STAGES each time the control it listens to
 * gains focus.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class StagesFocusListener extends FocusAdapter {
  final EditorTab tab;

  StagesFocusListener(final EditorTab tab) {
    this.tab = tab;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    tab.screen.focusArea = FocusArea.STAGES;
  }
}
