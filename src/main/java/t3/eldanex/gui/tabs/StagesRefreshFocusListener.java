/*
 * When its control gains focus, records STAGES as the screen's focus area and then asks the screen
 * to refresh its stages.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class StagesRefreshFocusListener extends FocusAdapter {
  final Screen screen;

  StagesRefreshFocusListener(final Screen screen) {
    this.screen = screen;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    screen.focusArea = FocusArea.STAGES;
    
    screen.refreshStages();
  }
}
