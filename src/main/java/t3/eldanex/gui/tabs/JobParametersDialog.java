/*
 * Shows a resizable dialog with the parameters and status of a map-reduce job. createDialogArea
 * builds a tabbed pane with an Information page and one code page for each of map, reduce,
 * finalize and scope found in job.parameters. The Information page's value fields are created
 * holding PLACEHOLDER_TEXT, while their real values are queued in pendingUpdates. applyUpdates
 * runs the queue after the base class's own updates. The single button closes the dialog.
 */
package t3.eldanex.gui.tabs;

import com.google.common.base.Strings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Messages;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.TitledDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.TabbedPane;
import t3.utils.widgets.WidgetHelpers;

/** A dialog showing the parameters used for a map-reduce job. */
public class JobParametersDialog extends TitledDialog {
  /** The initial text of value controls before the real values are set. */
  protected final static String PLACEHOLDER_TEXT = "1234567890123456789012324567890";
  /** The main window element for the controls. */
  protected TabbedPane detailsPanel;
  /** The target job. */
  final Job job;
  /** The command ID of the only button. */
  int okButtonId = 1;
  /**
   * Holds the deferred setText calls queued by addRow and addField. They run in insertion order on
   * each applyUpdates call and are never removed, so a repeated call sets the same values again.
   */
  protected List<Runnable> pendingUpdates = new ArrayList<Runnable>();

  /** Creates a new dialog with the given parent. */
  public JobParametersDialog(final Job job, final Shell parentShell) {
    super(parentShell);
    this.job = job;
  }
  
  @Override
  protected boolean isResizable() {
    return true;
  }
  
  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // The only button uses okButtonId (1) and is the default button. buttonPressed reacts only to
    // that ID.
    createButton(parent, okButtonId, IDialogConstants.OK_LABEL, true);
  }
  
  @Override
  protected void buttonPressed(final int buttonId) {
    // Any other button ID is ignored and the dialog stays open.
    if (buttonId == okButtonId) {
      close();
    }
  }

  /** Creates the dialog and sets its title. */
  @Override
  public void create() {
    super.create();
    setDialogTitle("Parameters");
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    // The base area fills and grabs in both directions, so the tabbed pane can stretch with the
    // resizable dialog.
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayout(GridLayoutFactory.create().setMargins(5, 5).build());
    area.setLayoutData(GridDataBuilder.createFill().setIndent(5, 5).setGrab(true, true).build());
    
    Label label = new Label(area, SWT.NONE);
    label.setText("Parameters submitted to this job");
    
    detailsPanel = new TabbedPane(area, true);
    detailsPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
    
    // The Information page is always the first tab. The code pages are added only for keys present
    // in job.parameters, in the fixed order map, reduce, finalize, scope.
    detailsPanel.addTab("Information", buildStatusPanel(detailsPanel));
    
    if (job.parameters.containsKey("map")) {
      Composite page = createCodeView(detailsPanel, "map");
      detailsPanel.addPage("map()", "The map() function used", page);
    }
    if (job.parameters.containsKey("reduce")) {
      Composite page = createCodeView(detailsPanel, "reduce");
      detailsPanel.addPage("reduce()", "The reduce() function used", page);
    }
    if (job.parameters.containsKey("finalize")) {
      Composite page = createCodeView(detailsPanel, "finalize");
      detailsPanel.addPage("finalize()", "The finalize() function used", page);
    }
    
    if (job.parameters.containsKey("scope")) {
      Composite page = createCodeView(detailsPanel, "scope");
      detailsPanel.addPage("Global scope", "Global scope for all functions", page);
    }
    
    // The tabbed pane, not the base area, is returned as the dialog area control.
    return detailsPanel;
  }

  /** Builds a panel containing a summary for the job. */
  protected Composite buildStatusPanel(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(GridLayoutFactory.create().setMargins(5, 5).build());
    panel.setLayoutData(GridDataBuilder.createFill().build());
    
    Composite subPanel = new Composite(panel, SWT.NONE);
    subPanel.setLayout(GridLayoutFactory.create().setEqualWidth(true).setColumns(2).build());
    subPanel.setLayoutData(GridDataBuilder.createFill().build());
    
    Composite statusColumn = new Composite(subPanel, SWT.NONE);
    statusColumn.setLayout(GridLayoutFactory.create().setColumns(2).build());
    statusColumn.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setIndent(5, 5).build());
    
    Composite countColumn = new Composite(subPanel, SWT.NONE);
    countColumn.setLayout(GridLayoutFactory.create().setColumns(2).build());
    countColumn.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setIndent(5, 5).build());
    
    // Timing and status information in left column
    addRow(statusColumn, "Status:", job.inProgress ? "In progress" : "Finished");
    
    // A null timestamp shows as "-"; otherwise its toString() form is shown.
    addRow(statusColumn, "Started:", job.startedAt == null ? "-" : job.startedAt.toString());
    addRow(statusColumn, "Finished:", job.finishedAt == null ? "-" : job.finishedAt.toString());
    // A null duration shows as "-"; otherwise Messages.formatDuration formats it.
    Duration duration = job.getDuration();
    String description = "-";
    if (duration != null) {
      description = Messages.formatDuration(duration, true);
    }
    addRow(statusColumn, "Duration:", description);
    
    // Counts in the right column
    addRow(countColumn, "Input count:", job.inputCount > 0 ? "" + job.inputCount : "-");
    // A count of zero or less shows "-". For example, an emitCount of 0 gives "-" and 42 gives
    // "42".
    addRow(countColumn, "Emit count:", job.emitCount > 0 ? "" + job.emitCount : "-");
    addRow(countColumn, "Output count:", job.outputCount > 0 ? "" + job.outputCount : "-");
    
    // The advanced section is built only if at least one of the listed keys is present. The loop
    // stops at the first key found.
    boolean showAdvancedOptions = false;
    
    for (String key : Arrays.asList("out", "outAction", "db",
        "query", "sort", "limit", "nonAtomic", "sharded",
        "inputDB", "mapReduce")) {
      if (job.parameters.containsKey(key)) {
        showAdvancedOptions = true;
        break;
      }
    }
    
    if (showAdvancedOptions) {
      // The three columns hold the caption, the value field, and either info text or an empty
      // filler label, which is exactly what addField adds per field.
      Composite bottomArea = new Composite(panel, SWT.NONE);
      bottomArea.setLayout(GridLayoutFactory.create().setColumns(3).build());
      bottomArea.setLayoutData(GridDataBuilder.createFill().setIndent(5, 5).setGrab(true, false).build());
      
      // addField adds nothing for a parameter that is absent or blank, so only present values
      // appear, in this fixed order.
      addField(bottomArea, "inputDB", "Input database:", "The database containing the input collection");
      addField(bottomArea, "mapReduce", "Input collection:", "The collection with the input documents");
      addField(bottomArea, "query", "Input filter query:", "The query filtering input documents before map()");
      addField(bottomArea, "sort", "Input sort:", "The query sorting input documents before map()");
      addField(bottomArea, "limit", "Input limit:", "The max number of input documents used");
      addField(bottomArea, "outAction", "Output:", "How the output is produced");
      addField(bottomArea, "db", "Output database:", "The database for the output collection");
      addField(bottomArea, "out", "Output collection:", "The output collection for the results");
      addField(bottomArea, "sharded", "Sharded output:", "Whether the output collection is sharded (if option is already supported)");
      addField(bottomArea, "nonAtomic", "Non-atomic output:", "Whether the output database is locked during post-processing");
    }
    
    // Two empty labels leave blank space below the columns.
    Label spacer = new Label(panel, SWT.NONE);
    spacer.setText("    ");
    
    spacer = new Label(panel, SWT.NONE);
    spacer.setText("    ");
    
    return panel;
  }
 
  /** Adds a new row to a general information section. */
  protected void addRow(final Composite container, final String labelText, final String valueText) {
    // Each call adds a label and a value field, which together fill one row of the container's
    // two-column grid.
    Label label = new Label(container, SWT.NONE);
    label.setLayoutData(GridDataBuilder.createDefault().build());
    label.setText(labelText);
    
    Text text = new Text(container, SWT.H_SCROLL | SWT.READ_ONLY | SWT.SINGLE);
    text.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
    // Any layout done before applyUpdates sizes the field by this placeholder, not by the value.
    text.setText(PLACEHOLDER_TEXT);
    
    // A null valueText becomes an empty string, and the text is trimmed, so " 12 " is shown as
    // "12".
    pendingUpdates.add(() -> text.setText(Strings.nullToEmpty(valueText).trim()));
  }

  /** Adds a labelled parameter value if the parameter is set. */
  protected void addField(final Composite parent, final String key, final String caption, final String description) {
    // Map.get returns null for an absent key, and that value is passed to Messages.asText. If the
    // trimmed text is empty, the whole row is skipped.
    final String value = Messages.asText(job.parameters.get(key)).trim();
    if (!value.isEmpty()) { 
      Label label = new Label(parent, SWT.NONE);
      label.setText(caption);
      label.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
      
      int extraStyle = 0;
      // A value containing a line break gets a multi-line field with a vertical scroll bar; any
      // other value gets a single-line field.
      if (value.contains("\n")) {
        extraStyle |= SWT.MULTI | SWT.V_SCROLL;
      } else {
        extraStyle |= SWT.SINGLE;
      }
      
      // The value is read-only and wraps, with a horizontal scroll bar.
      Text text = new Text(parent, SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY | extraStyle);
      text.setText(PLACEHOLDER_TEXT);
      pendingUpdates.add(() -> text.setText(value));
      text.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());
      
      // An empty description still gets a filler label, so the next field starts in the first of
      // the three grid columns.
      if (description.isEmpty()) {
        new Label(parent, SWT.NONE);
      } else {
          WidgetHelpers.addInfoText(parent, description);
      }
    }
  }
  
  @Override
  protected void applyUpdates() {
    // The base updates run first, then every queued value update in the order the rows and fields
    // were added.
    super.applyUpdates();
    pendingUpdates.forEach(Runnable::run);
  }
  
  /** Creates a new code viewer for a program section. */
  protected Composite createCodeView(final Composite parent, final String section) {
    JsonEditor mapEditor = new JsonEditor(
        parent, SWT.BORDER, JsonSyntax.JAVA_JSON, 5);
    // The caller must pass a section whose key exists in job.parameters, as createDialogArea
    // checks, because toString() is called on the value. The editor shows the value's text
    // trimmed.
    mapEditor.setText(job.parameters.get(section).toString().trim());
    mapEditor.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
    // The editor itself is returned as the page's composite.
    return mapEditor;
  }
}
