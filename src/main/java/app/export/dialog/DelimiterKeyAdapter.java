/*
 * On each key release, tries the first character of the delimiter field as the dialog's CSV
 * delimiter and keeps the old format when withDelimiter rejects it.
 */
package app.export.dialog;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyAdapter extends KeyAdapter {

  final Text text;
  final ExportDialog dialog;

  DelimiterKeyAdapter(ExportDialog dialog, Text text) {
    this.dialog = dialog;
    this.text = text;
  }

  @Override
  public void keyReleased(KeyEvent event) {
    if (!text.getText().isEmpty()) {
      // Only the first character counts; empty text leaves both the format and the delimiter
      // unchanged.
      final char delim = text.getText().charAt(0);
      // (1) keep previous format in case new char was invalid
      try {
        dialog.csvFormat = dialog.csvFormat.withDelimiter(delim);
      } catch (Exception e) {
        event.doit = false;
        return;
      }
      // (2) store effective char
      dialog.delimiter = dialog.csvFormat.getDelimiter();
    }
  }
}
