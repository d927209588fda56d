/*
 * Builds the options tab of a map-reduce screen as a two-column grid of captions and controls,
 * fills it from an OptionsTab state, and reads it back in two ways. collectParameters puts the job
 * parameters into a map, leaving out blank texts, a zero limit and unset flags, and returns
 * validation messages for the caller. getState stores every control's raw value so the tab can be
 * rebuilt exactly by apply. When "inline" output is chosen, the output database and collection
 * fields are disabled. Every control goes through watch, so focusing it marks the stages area as
 * focused.
 */
package t3.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;

/**
 * The options tab of the map-reduce screen: where the output goes, which input documents are
 * used (filter, sort, limit), the global scope and the job's flags.
 */
public class OptionsBuilder extends OwnerTab {

    /**
     * The order matters: index 0 ("inline") is the one action without an output collection, and
     * updateOutputFields tests the index against 0 while collectParameters tests the word.
     */
    static final String[] OUTPUT_ACTIONS = { "inline", "replace", "merge", "reduce" };

    private final Combo outputAction;
    private final Text outputDatabase;
    private final Text outputCollection;
    private final Text query;
    private final Text sort;
    private final Spinner limit;
    private final Text scope;
    private final Button jsMode;
    private final Button verbose;

    /** The options tab of the screen given as "owner", filled from the state. */
    OptionsBuilder(OptionsTab state, ParamBundle params) {
        super((Screen) params.get("owner"));
        tabItem.setText(getTabName());
        tabItem.setToolTipText("Set the output, the input documents and the options of the job");
        // Two columns because each helper adds a caption, or an empty label for check boxes, and
        // then one control, so each pair fills exactly one row.
        setLayout(new GridLayout(2, false));

        outputAction = watch(combo("Output:", OUTPUT_ACTIONS));
        outputDatabase = watch(text("Output database:", false));
        outputCollection = watch(text("Output collection:", false));
        query = watch(text("Input filter query:", false));
        sort = watch(text("Input sort:", false));
        new Label(this, SWT.NONE).setText("Input limit:");
        limit = watch(new Spinner(this, SWT.BORDER));
        // The arguments are selection 0, minimum 0, maximum Integer.MAX_VALUE, no digits,
        // increment 1 and page 100; 0 stands for no limit, because only positive limits are sent.
        limit.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 100);
        scope = watch(text("Global scope:", true));
        jsMode = watch(check("Keep intermediate data in JavaScript (jsMode)"));
        verbose = watch(check("Report timing (verbose)"));
        // The listener is added only after every field exists, because updateOutputFields touches
        // the database and collection texts.
        outputAction.addListener(SWT.Selection, e -> updateOutputFields());
        // apply runs last, once all controls exist; it also sets the enabled state of the output
        // fields for the loaded action.
        apply(state);
    }

    private Combo combo(String label, String[] items) {
        new Label(this, SWT.NONE).setText(label);
        Combo combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setItems(items);
        // Item 0 is selected up front so the combo never starts blank; selection changes are also
        // passed to SelectStagesListener.
        combo.select(0);
        combo.addSelectionListener(new SelectStagesListener(this));
        return combo;
    }

    private Text text(String label, boolean multi) {
        Label caption = new Label(this, SWT.NONE);
        caption.setText(label);
        // A multi-line field gets a top-aligned caption and grabs vertical space with a 60-pixel
        // height hint, while a single-line field is centred at its default height.
        caption.setLayoutData(new GridData(SWT.LEFT, multi ? SWT.TOP : SWT.CENTER, false, false));
        Text text = new Text(this, SWT.BORDER | (multi ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
        GridData data = new GridData(SWT.FILL, multi ? SWT.FILL : SWT.CENTER, true, multi);
        data.heightHint = multi ? 60 : SWT.DEFAULT;
        text.setLayoutData(data);
        return text;
    }

    private Button check(String label) {
        // This empty label fills the caption column so the check box lands in the control column.
        new Label(this, SWT.NONE);
        Button button = new Button(this, SWT.CHECK);
        button.setText(label);
        button.addSelectionListener(new SelectStagesListener(this));
        return button;
    }

    private void updateOutputFields() {
        // Any selection past "inline" writes to a collection; for example "merge" at index 2
        // enables both fields.
        boolean collection = outputAction.getSelectionIndex() > 0;
        outputDatabase.setEnabled(collection);
        outputCollection.setEnabled(collection);
    }

    private void apply(OptionsTab state) {
        // indexOf gives -1 for a missing, unknown or non-String saved action, and Math.max then
        // falls back to "inline".
        int action = java.util.Arrays.asList(OUTPUT_ACTIONS).indexOf(state.get("outAction"));
        outputAction.select(Math.max(0, action));
        outputDatabase.setText(text(state, "db"));
        outputCollection.setText(text(state, "out"));
        query.setText(text(state, "query"));
        sort.setText(text(state, "sort"));
        // A missing or non-numeric value restores as 0 (no limit); a stored Long is narrowed by
        // intValue.
        limit.setSelection(state.get("limit") instanceof Number ? ((Number) state.get("limit")).intValue() : 0);
        scope.setText(text(state, "scope"));
        // Boolean.TRUE.equals treats a missing or non-Boolean value as unchecked.
        jsMode.setSelection(Boolean.TRUE.equals(state.get("jsMode")));
        verbose.setSelection(Boolean.TRUE.equals(state.get("verbose")));
        updateOutputFields();
    }

    /**
     * A missing key or a value that is not a String reads as an empty field.
     */
    private static String text(SettingsMap state, String key) {
        return state.get(key) instanceof String ? (String) state.get(key) : "";
    }

    @Override
    public String getTabName() {
        return "Options";
    }

    @Override
    protected List<String> collectParameters(Map<String, Object> dest) {
        List<String> errors = new ArrayList<>();
        String action = outputAction.getText();
        // The action is always sent, even for "inline", where no "out" or "db" follows.
        dest.put("outAction", action);
        if (!"inline".equals(action)) {
            // A blank collection is reported as an error, but "out" is still put, trimmed, so the
            // caller decides from the error list; "db" is sent only when one was typed.
            if (outputCollection.getText().isBlank()) {
                errors.add("[Options] An output collection is needed for output \"" + action + "\".");
            }
            dest.put("out", outputCollection.getText().trim());
            if (!outputDatabase.getText().isBlank()) {
                dest.put("db", outputDatabase.getText().trim());
            }
        }
        // Each JSON field is left out when blank, or else checked and stored as normalized JSON
        // text.
        json(dest, errors, "query", query.getText());
        json(dest, errors, "sort", sort.getText());
        json(dest, errors, "scope", scope.getText());
        // A limit of 0 means no limit, so the key is omitted.
        if (limit.getSelection() > 0) {
            dest.put("limit", limit.getSelection());
        }
        if (jsMode.getSelection()) {
            dest.put("jsMode", true);
        }
        if (verbose.getSelection()) {
            dest.put("verbose", true);
        }
        return errors;
    }

    private static void json(Map<String, Object> dest, List<String> errors, String key, String text) {
        if (text.isBlank()) {
            return;
        }
        try {
            // The text is parsed into a Document and written out again with toJson, so what is
            // sent is the JSON form toJson produces, not the user's exact text.
            dest.put(key, Document.parse(text).toJson());
        } catch (RuntimeException e) {
            // Any runtime failure from parsing becomes a message naming the key, and nothing is
            // stored under that key.
            errors.add("[Options] The " + key + " is not a JSON document: " + e.getMessage());
        }
    }

    /** The options as the tab's saved state. */
    @Override
    public SettingsMap getState() {
        // Unlike collectParameters, every value is stored as it is, including blank texts, a zero
        // limit and false flags, so apply can restore the tab exactly.
        OptionsTab state = new OptionsTab();
        state.put("outAction", outputAction.getText());
        state.put("db", outputDatabase.getText());
        state.put("out", outputCollection.getText());
        state.put("query", query.getText());
        state.put("sort", sort.getText());
        state.put("limit", limit.getSelection());
        state.put("scope", scope.getText());
        state.put("jsMode", jsMode.getSelection());
        state.put("verbose", verbose.getSelection());
        storeTabState(state);
        return state;
    }

    public static String getSubordinateStateKey() {
        return "optionsTab";
    }
}
