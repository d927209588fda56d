/*
 * Holds one stage function in a JSON editor and turns it into a job parameter: collectParameters
 * validates the text with the screen's validator and puts it under the parameter name. The
 * optional flag picks what sampling runs. A required tab samples its input as plain input
 * documents and its output as emits only. An optional tab samples its input as the reduced job
 * output without finalize, and its output as the whole job.
 */
package t3.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.Messages;
import t3.utils.editor.text.JsonEditor;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetHelpers;

/**
 * A stage tab with one function editor: map() (sampled on the input documents and its emits) or
 * the optional finalize().
 */
public class EditorTab extends BaseTab implements SampleableTab {

    private final String name;
    private final String parameter;
    private final boolean optional;
    final JsonEditor editor;

    /**
     * @param name the tab's title, e.g. "map()"
     * @param parameter the job parameter the function goes into, e.g. "map"
     * @param optional whether an empty editor leaves the parameter out
     */
    EditorTab(Screen screen, String name, String parameter, boolean optional) {
        super(screen);
        this.name = name;
        this.parameter = parameter;
        this.optional = optional;
        tabItem.setText(name);
        tabItem.setToolTipText("Set the " + name + " function");

        Composite panel = new Composite(this, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        panel.setLayout(GridLayoutFactory.create().setColumns(4).setMargins(5, 5).build());
        new Label(panel, SWT.NONE).setText(name + " function:");
        WidgetHelpers.addInfoText(panel, Messages.getText(Screen.class, "/t3/eldanex/infotext/" + parameter + "_function_info.txt"));
        addHelpButton(panel, "Use " + parameter);
        WidgetHelpers.addSeparator(this);

        editor = createEditor(this);
        editor.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        // Starts from a template resource named after the parameter, e.g.
        // ".../map_function_template.txt" for "map"; Screen's restoreFrom call may replace it
        // afterwards.
        editor.setText(Messages.getText(Screen.class, "/t3/eldanex/infotext/" + parameter + "_function_template.txt"));
        editor.addEditorFocusListener(new StagesFocusListener(this));
        // The state key is the parameter plus "Function", e.g. "finalizeFunction".
        bindControl(editor, parameter + "Function");
    }

    @Override
    public String getTabName() {
        return name;
    }

    @Override
    protected List<String> collectParameters(Map<String, Object> dest) {
        List<String> errors = new ArrayList<>(1);
        String code = editor.getText();
        // A blank optional function adds no key and no error; a blank required one still goes to
        // the validator.
        if (optional && code.isBlank()) {
            return errors;
        }
        String error = screen.validator.validate(code);
        if (error == null) {
            dest.put(parameter, code);
        } else {
            // The title prefix, e.g. "[map()] ", shows which stage failed in the combined message
            // box.
            errors.add("[" + name + "] " + error);
        }
        return errors;
    }

    @Override
    public String getInputDescription() {
        return optional ? "Sample the reduced values fed into " + name + "." : "Sample the input documents of " + name + ".";
    }

    @Override
    public String getOutputDescription() {
        return optional ? "Sample the output of the whole job." : "Sample the values " + name + " emits, grouped by key.";
    }

    @Override
    public void sampleInput() {
        if (optional) {
            // The optional stage's input is sampled by running map and reduce on the sample limit
            // with finalize left out.
            screen.runSampleOutput(name + " sample input", false, false);
        } else {
            screen.runSampleInput(name + " sample input", true);
        }
    }

    @Override
    public void sampleOutput() {
        // For a required stage mapOnly is true, so Screen swaps in a reduce that only collects the
        // emits; for an optional stage the whole job runs, finalize included.
        screen.runSampleOutput(name + " sample output", !optional);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            editor.getViewer().getControl().setFocus();
        }
    }

    /** The editor's text in the screen's state. */
    void saveInto(SettingsMap state) {
        fillState(state);
    }

    void restoreFrom(SettingsMap state) {
        applyState(state);
    }
}
