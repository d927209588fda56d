/*
 * Records STAGES as the focus area of the given tab's screen on every selection event from its
 * widget.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class SelectStagesListener extends SelectionAdapter {
  final BaseTab tab;

  SelectStagesListener(final BaseTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    tab.screen.focusArea = FocusArea.STAGES;
  }
}
