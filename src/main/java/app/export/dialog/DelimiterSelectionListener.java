/*
 * Handles a choice in the delimiter combo by updating the dialog's CSV format and delimiter, then
 * setting the preset combo to Custom. If the combo text matches a Delimiter description, that
 * delimiter applies and the Other row is hidden. Any other text shows the row and applies the
 * first character of its field, if there is one.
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

/**
 * Applies the delimiter chosen in the combo and makes the format custom; "Other" shows the field
 * for a delimiter of the user's own, which then applies what is typed there.
 */
class DelimiterSelectionListener extends SelectionAdapter {
  final ExportDialog owner;
  final Combo presetCombo;
  final Combo delimiterCombo;
  /**
   * Row holding the text field for a delimiter of the user's own; visible only while no listed
   * delimiter is chosen.
   */
  final Composite otherRow;
  final Text otherText;

  DelimiterSelectionListener(final ExportDialog dialog, final Combo presetCombo, final Combo delimiterCombo, final Composite otherRow, final Text otherText) {
    this.owner = dialog;
    this.presetCombo = presetCombo;
    this.delimiterCombo = delimiterCombo;
    this.otherRow = otherRow;
    this.otherText = otherText;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    // With no format yet, CSVFormat.valueOf turns the selected preset's name into a predefined
    // format, so the preset names must be names it knows.
    if (this.owner.csvFormat == null) {
      this.owner.csvFormat = CSVFormat.valueOf(this.presetCombo.getItem(this.presetCombo.getSelectionIndex()));
    }
    // Matching is on the shown description text; no match means the Other choice.
    Delimiter chosen = Arrays.stream(Delimiter.values()).filter(d -> d.getDescription().equals(this.delimiterCombo.getText())).findAny().orElse(null);
    this.otherRow.setVisible(chosen == null);
    if (chosen != null) {
      this.owner.csvFormat = this.owner.csvFormat.withDelimiter(chosen.getDelimiter());
      this.owner.delimiter = chosen.getDelimiter();
    } else if (!this.otherText.getText().isEmpty()) {
      // Only the first typed character is used, so typing '|;' sets '|'. An empty field keeps the
      // previous delimiter.
      this.owner.csvFormat = this.owner.csvFormat.withDelimiter(this.otherText.getText().charAt(0));
      this.owner.delimiter = this.owner.csvFormat.getDelimiter();
    }
    // Any delimiter choice moves the preset to Custom, even one equal to the preset's own
    // delimiter.
    this.presetCombo.select(this.presetCombo.indexOf("Custom"));
  }
}
