/*
 * Passes false to setSelectedTicked on the field selection panel when its widget is selected; it
 * does not call tickAllFields.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnselectAllListener extends SelectionAdapter {
  final FieldSelectionPanel panel;
    
  UnselectAllListener(final FieldSelectionPanel fieldsPanel) {
    super();
    this.panel = fieldsPanel;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.panel.setSelectedTicked(false);
  }
}
