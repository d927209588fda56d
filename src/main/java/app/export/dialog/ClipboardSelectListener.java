/*
 * Selection listener for the clipboard radio button: each selection calls back into the dialog's
 * selectClipboard to switch the export target.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClipboardSelectListener extends SelectionAdapter {
  final ExportDialog owner;
    
  ClipboardSelectListener(final ExportDialog dialog) {
    super();
    this.owner = dialog;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    this.owner.selectClipboard();
  }
}
