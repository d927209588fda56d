/*
 * Keeps the dialog's flag in step with the checkbox on each toggle.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Copies the checkbox state into the dialog's escapeControlChars flag. */
class EscapeControlListener extends SelectionAdapter {
  final Button checkButton;
  final ExportDialog owner;

  EscapeControlListener(final ExportDialog dialog, final Button checkButton) {
    this.owner = dialog;
    this.checkButton = checkButton;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // Reading the button, not the event, gives the state after the toggle.
    this.owner.escapeControlChars = this.checkButton.getSelection();
  }
}
