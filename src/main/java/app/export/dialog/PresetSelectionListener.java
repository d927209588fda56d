/*
 * Reacts to a preset change by resolving a CSVFormat, then pushing its delimiter, quote and record
 * separator into the dialog's widgets and scalar fields. Custom reuses the dialog's working
 * format, and builds it from the current scalar fields if none exists yet. Any other entry is
 * resolved by name through CSVFormat.valueOf and clears the Other delimiter text.
 */
package app.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.gui.OptionSelector;

class PresetSelectionListener extends SelectionAdapter {
  final Combo presetCombo;
  final Text otherDelimiterText;
  final Combo delimiterCombo;
  final Composite otherDelimiterRow;
  final Text quoteText;
  final OptionSelector separatorWidget;
  final ExportDialog owner;
    
  PresetSelectionListener(final ExportDialog dialog, final Combo combo, final Text delTxt, final Combo delCombo, final Composite otherRow, final Text quoteField, final OptionSelector sep) {
    super();
    this.owner = dialog;
    this.presetCombo = combo;
    this.otherDelimiterText = delTxt;
    this.delimiterCombo = delCombo;
    this.otherDelimiterRow = otherRow;
    this.quoteText = quoteField;
    this.separatorWidget = sep;
  }
    
  @Override
  public void widgetSelected(final SelectionEvent e) {
    CSVFormat csvFormat;
    if (this.presetCombo.getText().equals("Custom")) {
      if (this.owner.csvFormat == null) {
        this.owner.csvFormat = CSVFormat.newFormat(this.owner.delimiter).withQuote(this.owner.quoteChar).withRecordSeparator(this.owner.separator);
      }
      csvFormat = this.owner.csvFormat;
    }
    else {
      // For named presets the working format is left as it was; only the scalar fields change
      // below.
      csvFormat = CSVFormat.valueOf(this.presetCombo.getText());
      this.otherDelimiterText.setText("");
    }
    // A delimiter that matches no Delimiter value selects Other and is shown in the text row, for
    // example a format whose delimiter character the combo does not list.
    Delimiter delimiter = Arrays.stream(Delimiter.values()).filter(v -> v.getDelimiter() == csvFormat.getDelimiter()).findAny().orElse(null);
    if (delimiter == null) {
      this.delimiterCombo.select(this.delimiterCombo.indexOf("Other"));
      this.otherDelimiterRow.setVisible(true);
      this.otherDelimiterText.setText(Character.toString(csvFormat.getDelimiter()));
    }
    else {
      this.otherDelimiterRow.setVisible(false);
      this.delimiterCombo.select(this.delimiterCombo.indexOf(delimiter.getDescription()));
    }
    String quote = (csvFormat.getQuoteCharacter() == null) ? "" : String.valueOf(csvFormat.getQuoteCharacter());
    this.quoteText.setText(quote);
    // Only an exact \r\n maps to WINDOWS_LF; any other separator, such as \n, shows as UNIX_LF.
    RecordSeparator separator = csvFormat.getRecordSeparator().equals("\r\n") ? RecordSeparator.WINDOWS_LF : RecordSeparator.UNIX_LF;
    this.separatorWidget.select(separator);
    this.owner.delimiter = csvFormat.getDelimiter();
    // A format without a quote character is stored as '\0' and shown as empty text.
    this.owner.quoteChar = ((csvFormat.getQuoteCharacter() == null) ? '\0' : csvFormat.getQuoteCharacter());
    this.owner.separator = csvFormat.getRecordSeparator();
  }
}
