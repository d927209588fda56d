/*
 * Builds the export dialog as a stack of sections: an info line, a clipboard-or-file target, a
 * field selection panel, CSV format controls and two option checkboxes. The package-private fields
 * hold the live choices. Listeners such as PresetSelectionListener, QuoteCharKeyListener and
 * NullEmptyToggleListener write into these fields as the user edits, and a preset change also
 * refills the delimiter, quote and separator widgets. buildSettings copies the fields into an
 * ExportSettings. It depends on the field panel, which exists only once the dialog area has been
 * created.
 */
package app.export.dialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.OptionSelector;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ExportDialog extends TrayDialog {
  private static final String CUSTOM_PRESET = "Custom";
  private Button fileButton;
  private Button clipboardButton;
  /**
   * True while the clipboard radio is chosen; only selectClipboard and selectFile change it, and
   * buildSettings passes it on as the target choice.
   */
  private boolean clipboardSelected = true;
  /**
   * Holds the file name text and the browse toolbar, so enabling or disabling this one composite
   * switches the whole file input.
   */
  private Composite fileRow;
  Text fileNameText;
  private ToolItem browseItem;
  /**
   * Copy of fileNameText, kept current by its modify listener; buildSettings reads this string
   * rather than the widget.
   */
  String fileName = "";
  /**
   * Kept as given and only handed to FieldSelectionPanel when the fields row is built.
   */
  private final List inputFields;
  /**
   * Null until addFieldsRow runs; buildSettings takes the ticked fields from it.
   */
  private FieldSelectionPanel fieldsPanel;
    
  /**
   * Working format used while editing. It stays null until a preset, quote or separator edit first
   * needs it, and is then derived from the chosen preset or from the scalar fields below.
   * buildSettings does not pass it on.
   */
  CSVFormat csvFormat;
  /**
   * These start from the library's default format and are overwritten by the preset, quote and
   * separator handlers; they are the CSV values that reach ExportSettings.
   */
  char delimiter = CSVFormat.DEFAULT.getDelimiter();
  char quoteChar = CSVFormat.DEFAULT.getQuoteCharacter();
  String separator = CSVFormat.DEFAULT.getRecordSeparator();
  /**
   * Both checkboxes take their initial tick from these fields and write back through their
   * listeners, so changing a default here changes the initial tick too.
   */
  boolean escapeControlChars = true;
  boolean leaveNullsEmpty = true;
    
  public ExportDialog(final Shell parentShell, List fields) {
    super(parentShell);
    this.inputFields = fields;
  }
    
  @Override
  protected Control createDialogArea(final Composite parent) {
    // Zero-margin wrapper that fills and grabs in both directions, so the options composite's own
    // margins set the visible spacing.
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutFactory.create().setMargins(0, 0).build());
    container.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
    buildOptionsArea(container);
    return container;
  }
    
  private void buildOptionsArea(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.create().setMargins(15, 15, 10, 6).setSpacing(-1, 15).build());
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    // Rows appear in the order they are created, because the grid layout stacks children in
    // creation order; the spacers pad between sections.
    this.addInfoRow(composite);
    this.addTargetRow(composite);
    WidgetUtils.addSpacer(composite);
    this.addFieldsRow(composite);
    WidgetUtils.addSpacer(composite);
    this.addCsvFormatRow(composite);
    WidgetUtils.addSpacer(composite);
    this.addOtherOptionsRow(composite);
    // This last spacer goes into the outer container, below the options composite rather than
    // inside it.
    WidgetUtils.addSpacer(parent);
  }
    
  private void addInfoRow(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.createCompact().setColumns(2).build());
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    Label iconLabel = new Label(composite, SWT.NONE);
    iconLabel.setImage(IconLoader.load(IconName.Info));
    Label label = (Label) WidgetUtils.createLabel(composite, false);
    label.setText("Documents removed after execution of comparison job will not appear in the export differences.");
  }
    
  private void addTargetRow(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.createCompact().setColumns(2).build());
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    // Two-column grid: the heading and the clipboard radio each span both columns, while the file
    // radio and the file row share the last row.
    Label label = new Label(composite, SWT.NONE);
    label.setText("Export target");
    label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    label.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());
    this.clipboardButton = new Button(composite, SWT.RADIO);
    this.clipboardButton.setText("Clipboard");
    this.clipboardButton.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());
    this.clipboardButton.addSelectionListener(new ClipboardSelectListener(this));
    this.fileButton = new Button(composite, SWT.RADIO);
    this.fileButton.setText("File");
    this.fileButton.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).build());
    this.fileButton.addSelectionListener(new ButtonSelectedAdapter(this));
    this.fileRow = new Composite(composite, SWT.NONE);
    this.fileRow.setLayout(GridLayoutFactory.createCompact().setColumns(2).build());
    this.fileRow.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    this.fileNameText = (Text) WidgetFactory.textFactory.create(this.fileRow);
    this.fileNameText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    // The listener is added before the default path is set, so the setText below already fires it
    // and fileName starts with that path; in the reverse order fileName would stay empty until the
    // user types.
    this.fileNameText.addModifyListener(event -> ExportDialog.this.fileName = ExportDialog.this.fileNameText.getText());
    // Default path is the home folder, then Documents, then differences.csv, joined with the
    // platform separator; for example, a home of /home/user gives
    // /home/user/Documents/differences.csv.
    this.fileNameText.setText(Paths.get(System.getProperty("user.home")).toString() + File.separator + "Documents" + File.separator + "differences.csv");
    ToolBar toolBar = (ToolBar) WidgetFactory.toolBarFactory.create(this.fileRow);
    toolBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());
    this.browseItem = new ToolItem(toolBar, SWT.PUSH);
    this.browseItem.setImage(IconLoader.load(IconName.FilePicker));
    this.browseItem.addSelectionListener(new FileBrowseListener(this, parent));
    // Runs last because it touches both radios, fileRow and browseItem, which must all exist by
    // now; it also makes the clipboard the initial target.
    this.selectClipboard();
  }
    
  /**
   * Sets both radios explicitly, disables the file row and switches off the browse item alongside
   * it, then records the choice for buildSettings.
   */
  final void selectClipboard() {
    this.clipboardButton.setSelection(true);
    this.fileButton.setSelection(false);
    WidgetUtils.setEnabledRecursive(this.fileRow, false);
    this.browseItem.setEnabled(false);
    this.clipboardSelected = true;
  }
    
  /**
   * Counterpart of selectClipboard: the path text becomes editable and the browse item active.
   */
  final void selectFile() {
    this.clipboardButton.setSelection(false);
    this.fileButton.setSelection(true);
    WidgetUtils.setEnabledRecursive(this.fileRow, true);
    this.browseItem.setEnabled(true);
    this.clipboardSelected = false;
  }
    
  private void addCsvFormatRow(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.createCompact().setColumns(2).build());
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    Label label = new Label(composite, SWT.NONE);
    label.setText("CSV format");
    label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    label.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());
    label = new Label(composite, SWT.NONE);
    label.setText("Preset:");
    label.setLayoutData(GridDataBuilder.create().setGrab(false, false).setAlignment(SWT.LEFT, SWT.CENTER).build());
    // Item 0 is Custom, followed by each predefined commons-csv format under its enum name.
    // CSVFormat.valueOf later resolves those names, and Custom is not one of them, so the
    // listeners check for Custom before resolving a preset by name.
    Combo presetCombo = (Combo) WidgetFactory.comboFactory.create(composite);
    presetCombo.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.LEFT, SWT.CENTER).build());
    presetCombo.add("Custom");
    CSVFormat.Predefined[] values = CSVFormat.Predefined.values();
    for (int i = 0; i < values.length; ++i) {
      CSVFormat.Predefined v = values[i];
      presetCombo.add(v.toString());
    }
    // Starts on the Default preset, which matches the field defaults taken from CSVFormat.DEFAULT.
    presetCombo.select(presetCombo.indexOf(CSVFormat.Predefined.Default.toString()));
    Group group = new Group(composite, SWT.NONE);
    // Three columns: a label, a control, and an extra cell that holds the Other delimiter row on
    // the first line and an empty label on the second.
    group.setLayout(GridLayoutFactory.create().setColumns(3).build());
    group.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.FILL, SWT.FILL).setSpan(2, 1).build());
    label = new Label(group, SWT.NONE);
    label.setText("Delimiter:");
    label.setLayoutData(GridDataBuilder.create().build());
    Combo delimiterCombo = (Combo) WidgetFactory.comboFactory.create(group);
    delimiterCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).build());
    Delimiter[] d = Delimiter.values();
    for (int i = 0; i < d.length; ++i) {
      delimiterCombo.add(d[i].getDescription());
    }
    // Other comes after every Delimiter entry; PresetSelectionListener picks it when a format's
    // delimiter matches no Delimiter value.
    delimiterCombo.add("Other");
    delimiterCombo.select(delimiterCombo.indexOf(Delimiter.COMMA.getDescription()));
    Composite otherDelimiterRow = new Composite(group, SWT.NONE);
    otherDelimiterRow.setLayout(GridLayoutFactory.create().setColumns(3).setMargins(0, 0).build());
    otherDelimiterRow.setLayoutData(GridDataBuilder.create().build());
    // Hidden until Other is chosen, but it still occupies its grid cell, because the layout does
    // not exclude invisible controls.
    otherDelimiterRow.setVisible(false);
    WidgetUtils.applyLayoutData(otherDelimiterRow, GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.FILL).setHint(1, 20).build());
    (new Label(otherDelimiterRow, SWT.NONE)).setText("Other:");
    Text otherDelimiterText = new Text(otherDelimiterRow, SWT.BORDER);
    otherDelimiterText.setLayoutData(GridDataBuilder.create().setHint(30, -1).build());
    otherDelimiterText.addKeyListener(new DelimiterKeyAdapter(this, otherDelimiterText));
    delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this, presetCombo, delimiterCombo, otherDelimiterRow, otherDelimiterText));
    label = new Label(group, SWT.NONE);
    label.setText("Encapsulate complex values with:");
    label.setLayoutData(GridDataBuilder.create().build());
    Text textQuoteChar = new Text(group, SWT.BORDER);
    textQuoteChar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).build());
    // Starts with the default format's quote character, which matches quoteChar.
    textQuoteChar.setText(CSVFormat.DEFAULT.getQuoteCharacter().toString());
    textQuoteChar.addKeyListener(new QuoteCharKeyListener(this, presetCombo, textQuoteChar));
    // Empty label fills the third column, so the record separator label starts a new grid row.
    new Label(group, SWT.NONE);
    label = new Label(group, SWT.NONE);
    label.setText("Record separator:");
    label.setLayoutData(GridDataBuilder.create().build());
    // Offers every RecordSeparator, shows each by its description, and starts on WINDOWS_LF, the
    // value PresetSelectionListener pairs with a \r\n separator.
    OptionSelector<RecordSeparator> separator = new OptionSelector<>(group, Arrays.asList(RecordSeparator.values()), RecordSeparator.WINDOWS_LF, RecordSeparator::getDescription);
    // Changing the record separator switches the preset to a custom format
    separator.setOnChange(recordSeparator -> {
      // The preset is read before it is switched to Custom below, so the other settings of the
      // chosen preset carry over; after the switch, valueOf would be given Custom.
      if (this.csvFormat == null) {
        this.csvFormat = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
      }
      presetCombo.select(presetCombo.indexOf("Custom"));
      // Both the working format and the scalar field are updated, because buildSettings reads only
      // the scalar.
      this.csvFormat = this.csvFormat.withRecordSeparator(recordSeparator.getSeparator());
      this.separator = recordSeparator.getSeparator();
    });
    // Registered last because it needs the separator selector built just above.
    presetCombo.addSelectionListener(new PresetSelectionListener(this, presetCombo, otherDelimiterText, delimiterCombo, otherDelimiterRow, textQuoteChar, separator));
  }
    
  private void addOtherOptionsRow(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.createCompact().build());
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    Label label = new Label(composite, SWT.NONE);
    label.setText("Other options");
    label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    // Each checkbox starts from its field and writes the new state back through its own listener
    // on every toggle.
    Button escapeControlChars = new Button(composite, SWT.CHECK);
    escapeControlChars.setText("Escape control characters in strings (with \\)");
    escapeControlChars.setLayoutData(GridDataBuilder.create().build());
    escapeControlChars.setSelection(this.escapeControlChars);
    escapeControlChars.addSelectionListener(new EscapeControlListener(this, escapeControlChars));
    Button leaveNulls = new Button(composite, SWT.CHECK);
    leaveNulls.setText("Leave null fields empty");
    leaveNulls.setLayoutData(GridDataBuilder.create().build());
    leaveNulls.setSelection(this.leaveNullsEmpty);
    leaveNulls.addSelectionListener(new NullEmptyToggleListener(this, leaveNulls));
  }
    
  private void addFieldsRow(final Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.createCompact().build());
    // Only this row grabs vertical space, so the field panel absorbs any extra dialog height.
    composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
    this.fieldsPanel = new FieldSelectionPanel(composite, this.inputFields);
  }
    
  @Override
  protected Control createButtonBar(final Composite parent) {
    // Buttons exist only after the superclass has built the bar; the null check covers a bar
    // without an OK button.
    Control control = super.createButtonBar(parent);
    Button button = this.getButton(IDialogConstants.OK_ID);
    if (button != null) {
      button.setText("Export");
    }
    return control;
  }
    
  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Export differences");
  }
    
  @Override
  protected Point getInitialSize() {
    Point point = super.getInitialSize();
    // Keeps the computed height but fixes the width at 600 units converted by toPixels.
    point.x = WidgetUtils.toPixels(600);
    return point;
  }
    
  // Centers the dialog over the parent shell
  @Override
  protected Point getInitialLocation(final Point initialSize) {
    Rectangle container = this.getParentShell().getBounds();
    // For example, a parent at x 100 with width 1000 and a dialog 600 wide gives x = (1000 - 600)
    // / 2 + 100 = 300. A dialog wider than its parent gets an x left of the parent's edge.
    int x = (container.width - initialSize.x) / 2 + container.x;
    int y = (container.height - initialSize.y) / 2 + container.y;
    return new Point(x, y);
  }
    
  public ExportSettings buildSettings() {
    // Snapshot of the current choices. fieldsPanel must already exist, so call this only after
    // createDialogArea. The file name is passed even when the clipboard is the target.
    return new ExportSettings(this.clipboardSelected, this.fileName, this.fieldsPanel.getTickedFields(), this.delimiter, this.quoteChar, this.separator, this.escapeControlChars, this.leaveNullsEmpty);
  }
}
