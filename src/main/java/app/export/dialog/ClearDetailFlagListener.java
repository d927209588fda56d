/*
 * Event listener that masks one flag out of the event's detail bits and leaves every other bit as
 * it was.
 */
package app.export.dialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ClearDetailFlagListener implements Listener {
  final FieldSelectionPanel panel;
    
  ClearDetailFlagListener(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
  }
    
  @Override
  public void handleEvent(final Event event) {
    // clears bit 0x20 of the event detail
    event.detail &= 0xFFFFFFDF;
  }
}
