/*
 * Records TOP_LEVEL_TAB as the screen's focus area whenever the control it listens to gains focus.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class TopLevelFocusListener extends FocusAdapter {
  final Screen screen;

  TopLevelFocusListener(final Screen screen) {
    this.screen = screen;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    screen.focusArea = FocusArea.TOP_LEVEL_TAB;
  }
}
