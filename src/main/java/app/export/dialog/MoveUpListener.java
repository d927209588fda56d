package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moves the selected fields up in the panel (the tool bar's button). */
class MoveUpListener extends SelectionAdapter {
  final FieldSelectionPanel panel;

  MoveUpListener(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // The panel works on its own selection, so the event is not read.
    this.panel.moveUp();
  }
}
