/*
 * Passes every selection on the widget it is attached to on to the database selection dialog,
 * which then recomputes whether its OK button is enabled.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvokeActionListener extends SelectionAdapter {
  final DatabaseSelectionDialog handler;

  InvokeActionListener(DatabaseSelectionDialog handler) {
    this.handler = handler;
  }

  @Override
  public void widgetSelected(SelectionEvent se)
  {
    handler.updateOkButtonState();
  }
}
