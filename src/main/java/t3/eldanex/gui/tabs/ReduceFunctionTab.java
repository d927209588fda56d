/*
 * Provides the reduce() page of the map-reduce screen. The page has a header row with info text
 * and a help button, followed by an editor prefilled from a template and bound to the
 * "reduceFunction" state key. collectParameters checks the editor text with the screen's validator
 * and either stores it under "reduce" or returns an error tagged with the tab name. The sample
 * methods log the action and ask the screen to run a sample job. createState and getState capture
 * the tab into a ToolbarButton settings map.
 */
package t3.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.Messages;
import t3.utils.app.MongoAppController;
import t3.utils.editor.text.JsonEditor;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.tracking.Content;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetHelpers;

/** The tab for editing the reduce() function in the map-reduce screen. */
public final class ReduceFunctionTab extends BaseTab implements SampleableTab {
  /** The source code editor. */
  protected JsonEditor reduceEditor;
  private static final String TAB_NAME = "ReduceFunctionTab";

  /** Returns the existing tab for the given screen, or creates a new one. */
  public static ReduceFunctionTab getInstance(final Screen screen) {
    // The lookup is keyed by the owner screen. A later call for the same screen returns whatever
    // ReadyAware.find finds instead of building another tab.
    ParamBundle params = new ParamBundle("owner", screen);
    ReduceFunctionTab instance = (ReduceFunctionTab) ReadyAware.find(ReduceFunctionTab.class, params);
    if (instance == null) {
      instance = new ReduceFunctionTab(screen);
      // afterCreate runs only for a newly built tab, after its constructor has built the UI.
      instance.afterCreate();
    }
    return instance;
  }

  public ReduceFunctionTab(final Screen screen) {
    super(screen);
    tabItem.setToolTipText("Set the reduce(key, values) function");

    buildUi(this);
  }

  /**
   * Restores a tab from saved state, taking the owner screen from params under "owner". The
   * chained constructor builds the UI first, then defaults are set and the saved state is applied
   * on top, replacing the template text.
   */
  ReduceFunctionTab(final ToolbarButton state, final ParamBundle params) {
    this((Screen) params.get("owner"));

    setUpDefaults();
    applyState(state);
  }

  @Override
  public String getTabName() {
    return "reduce()";
  }

  /** Builds the controls of the tab. */
  protected void buildUi(final Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
    panel.setLayout(GridLayoutFactory.create().setColumns(4).setMargins(5, 5).build());

    Label label = new Label(panel, SWT.NONE);
    label.setText("reduce(key, values) function:");

    // The info text and the template are loaded as resources relative to Screen.
    WidgetHelpers.addInfoText(panel, Messages.getText(Screen.class, "/t3/eldanex/infotext/reduce_function_info.txt"));

    addHelpButton(panel, "Use reduce");

    // The separator and the editor are added to the tab itself, below the header panel, so the
    // editor can grab the remaining space.
    WidgetHelpers.addSeparator(parent);

    reduceEditor = createEditor(parent);
    reduceEditor.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
    reduceEditor.setText(Messages.getText(Screen.class, "/t3/eldanex/infotext/reduce_function_template.txt"));
    reduceEditor.addEditorFocusListener(new ReduceFunctionFocusListener(this));

    // Links the editor to the "reduceFunction" state key.
    bindControl(reduceEditor, "reduceFunction");
  }

  @Override
  protected List<String> collectParameters(Map<String, Object> dest) {
    // At most one error is produced, hence the capacity of 1.
    final List<String> errors = new ArrayList<String>(1);

    // The validator returns null for acceptable text and an error message otherwise.
    String errorMessage = screen.validator.validate(reduceEditor.getText());
    if (errorMessage == null) {
      dest.put("reduce", reduceEditor.getText());
    } else {
      // The error is prefixed with the tab name, for example "[reduce()] " followed by the
      // message. In that case nothing is put into dest.
      errors.add("[" + getTabName() + "] " + errorMessage);
    }

    return errors;
  }

  @Override
  public String getInputDescription() {
    return "Sample the data fed into the reduce() function.\n"
        + "\n"
        + "A custom map-reduce job will be submitted to the server with a limit of "
        + screen.getSampleLimit();
  }

  @Override
  public String getOutputDescription() {
    return "Sample the output of the reduce() function.\n"
        + "\n"
        + "A custom map-reduce job will be submitted to the server with a limit of "
        + screen.getSampleLimit();
  }

  @Override
  public void sampleInput() {
    // The log records the stage name, the retainTabs flag and the selected collection's text.
    // toString() is called on the selected collection, so one must be selected.
    Content.INSTANCE.logExecutedInputToStageInMapReduceScreen("REDUCE", screen.retainTabs,
        MongoAppController.getInstance().getSelectedCollection().toString());
    screen.runSampleInput("reduce() sample input", false);
  }

  @Override
  public void sampleOutput() {
    Content.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("REDUCE", screen.retainTabs,
        MongoAppController.getInstance().getSelectedCollection().toString());
    screen.runSampleOutput("reduce() sample output", false);
  }

  @Override
  public void setActive(boolean active) {
    super.setActive(active);
    // Activating the tab moves keyboard focus into the editor's text control.
    if (active) {
      reduceEditor.getViewer().getControl().setFocus();
    }
  }

  @SuppressWarnings("unused")
  public static String getSubordinateStateKey() {
    return "reduceFunctionTab";
  }

  public final ToolbarButton createState() {
    ToolbarButton state = new ToolbarButton();
    // The base fill runs first, then storeTabState adds the tab-level data to the same map.
    fillState(state);
    storeTabState(state);
    return state;
  }

  @Override
  public SettingsMap getState() {
    return createState();
  }
}
