/*
 * Forwards a button selection to the export dialog's selectFile, using the dialog given at
 * construction.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectedAdapter extends SelectionAdapter {

  final ExportDialog dialog;

  ButtonSelectedAdapter(ExportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    dialog.selectFile();
  }
}
