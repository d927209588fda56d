/*
 * On each key release in the quote field, resets the working format to the selected preset unless
 * Custom is selected, applies the first typed character as the quote, and then switches the preset
 * to Custom.
 */
package app.export.dialog;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteCharKeyListener extends KeyAdapter {
  final Combo presetCombo;
  final Text quoteText;
  final ExportDialog owner;
    
  QuoteCharKeyListener(final ExportDialog dialog, final Combo combo, final Text textQuoteChar) {
    super();
    this.owner = dialog;
    this.presetCombo = combo;
    this.quoteText = textQuoteChar;
  }
    
  @Override
  public void keyReleased(final KeyEvent e) {
    if (!this.presetCombo.getItem(this.presetCombo.getSelectionIndex()).equals("Custom")) {
      this.owner.csvFormat = CSVFormat.valueOf(this.presetCombo.getItem(this.presetCombo.getSelectionIndex()));
    }
    // Only the first character counts, so typing ab sets a; an empty field leaves quoteChar as it
    // was but still switches to Custom.
    if (!this.quoteText.getText().isEmpty()) {
      char[] charAsArray = this.quoteText.getText().toCharArray();
      char c = charAsArray[0];
      try {
        this.owner.csvFormat = this.owner.csvFormat.withQuote(c);
      }
      catch (Exception ex) {
        e.doit = false;
        return;
      }
      this.owner.quoteChar = this.owner.csvFormat.getQuoteCharacter();
    }
    this.presetCombo.select(this.presetCombo.indexOf("Custom"));
  }
}
