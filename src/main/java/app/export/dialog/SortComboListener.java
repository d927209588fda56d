package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortOrder;

/** Sorts the fields by the order chosen in the combo (its items are the orders' names). */
class SortComboListener extends SelectionAdapter {
  final FieldSelectionPanel panel;

  SortComboListener(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // The combo's text must be exactly a SortOrder constant's name, or valueOf throws
    // IllegalArgumentException.
    this.panel.sortBy(SortOrder.valueOf(this.panel.sortCombo.getText()));
  }
}
