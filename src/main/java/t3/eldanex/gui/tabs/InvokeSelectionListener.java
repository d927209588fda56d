/*
 * Passes every selection event on its widget to the screen's invokeSelection(), ignoring the event
 * details.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvokeSelectionListener extends SelectionAdapter {
  final Screen screen;
  
  InvokeSelectionListener(final Screen screen) {
    this.screen = screen;
  }
  @Override
  public void widgetSelected(SelectionEvent ev) {
    screen.invokeSelection();
  }
}
