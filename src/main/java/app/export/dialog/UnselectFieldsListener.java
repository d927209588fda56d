/*
 * Passes false to tickAllFields on the field selection panel when its widget is selected, the
 * counterpart of SelectFieldsListener.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnselectFieldsListener extends SelectionAdapter {
  final FieldSelectionPanel panel;
    
  UnselectFieldsListener(final FieldSelectionPanel fieldsPanel) {
    super();
    this.panel = fieldsPanel;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.panel.tickAllFields(false);
  }
}
