/*
 * Calls moveDown on the field selection panel each time the widget this listener is attached to is
 * selected.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldsActionListener extends SelectionAdapter {
  final FieldSelectionPanel panel;
    
  FieldsActionListener(final FieldSelectionPanel fieldsPanel) {
    super();
    this.panel = fieldsPanel;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.panel.moveDown();
  }
}
