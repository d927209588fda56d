/*
 * Copies the checkbox's current state into the dialog's leaveNullsEmpty on each selection, so the
 * field tracks the tick the user sees.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NullEmptyToggleListener extends SelectionAdapter {
  final Button toggleButton;
  final ExportDialog owner;
    
  NullEmptyToggleListener(final ExportDialog dialog, final Button checkButton) {
    super();
    this.owner = dialog;
    this.toggleButton = checkButton;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.owner.leaveNullsEmpty = this.toggleButton.getSelection();
  }
}
