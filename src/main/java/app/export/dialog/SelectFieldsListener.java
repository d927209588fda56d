/*
 * Passes true to tickAllFields on the field selection panel each time the widget this listener is
 * attached to is selected.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectFieldsListener extends SelectionAdapter {
  final FieldSelectionPanel panel;
  
  SelectFieldsListener(final FieldSelectionPanel fieldsPanel) {
    super();
    this.panel = fieldsPanel;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.panel.tickAllFields(true);
  }
}
