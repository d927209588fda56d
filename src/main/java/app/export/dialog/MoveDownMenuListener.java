package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moves the selected fields down in the panel (the context menu's entry). */
class MoveDownMenuListener extends SelectionAdapter {
  final FieldSelectionPanel panel;

  MoveDownMenuListener(final FieldSelectionPanel fieldsPanel) {
    this.panel = fieldsPanel;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // The panel works on its own selection, so the event is not read.
    this.panel.moveDown();
  }
}
