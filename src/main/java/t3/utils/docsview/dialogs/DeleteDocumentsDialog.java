/*
 * Lets the user write or pick a JSON query whose matching documents are to be deleted, and hands
 * the typed text back through getQueryText after Delete is pressed. The caller sets the search
 * query, the selection query and the starting mode before the dialog area is built, because
 * createDialogArea reads them to fill and preselect the preset combo. applyPresetQuery, reached
 * through refreshContent, copies the query of the chosen preset into the editor. Any edit in the
 * editor clears the combo, so the combo never names a preset the text may no longer match.
 * validateQuery checks the text with the shared JsonValidator and moves the caret to a parse
 * error.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.OperatingSystem;
import t3.utils.config.general.IdConfig;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.editor.text.StringEscaper;
import t3.utils.gui.dialogs.DialogBase;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.JsonParseException2;
import t3.utils.json.JsonValidator;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

public class DeleteDocumentsDialog extends DialogBase {

    private final JsonValidator jsonValidator;
    private JsonEditor queryEditor;
    /**
     * Set from the editor when Delete is pressed; if okPressed never runs, getQueryText returns
     * this initial "{}".
     */
    private String queryText = "{}";
    /**
     * Only takes effect if setQueryMode is called before the dialog area is built; SELECTION falls
     * back to SEARCH_QUERY when no selection query was stored.
     */
    private QueryMode queryMode = QueryMode.SEARCH_QUERY;
    /**
     * Both queries are stored already escaped by their setters, so applyPresetQuery puts them into
     * the editor unchanged.
     */
    private String selectionQuery = "";
    private String searchQuery = "";
    private Combo presetCombo;
    private final StringEscaper stringEscaper;
    /**
     * Package-visible settings object; the history checkbox takes its enabled state and its
     * initial check from it.
     */
    final t3.app.settings.DocsViewOptions options;

    public DeleteDocumentsDialog(Shell parent, JsonValidator jsonValidator, t3.app.settings.DocsViewOptions options) {
        super(parent);
        this.jsonValidator = jsonValidator;
        this.options = options;

        // The escaper gets the same IdConfig maximum length that createDialogArea later sets on
        // the editor.
        int maxLength = IdConfig.current().getMaxLength();
        stringEscaper = new StringEscaper(maxLength);
        setTitle("Delete Documents");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        parent.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL,
                SWT.CENTER).setGrab(true, false).build());

        // button id 3: validate the query JSON
        Button validateButton = createButton(parent, 3, "&Validate JSON", false);
        validateButton.addSelectionListener(new ValidateButtonListener(this));

        Label separator = new Label(parent, SWT.NONE);
        separator.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL,
                SWT.CENTER).setGrab(true, false).build());

        // The separator is a plain label, not a button, so the bar's grid gets one more column for
        // it; with unequal widths the grabbing separator takes the spare width, leaving Validate
        // on the left and the other buttons on the right.
        GridLayout parentLayout = (GridLayout) parent.getLayout();
        parentLayout.numColumns++;
        parentLayout.makeColumnsEqualWidth = false;

        // On Windows Delete comes before Cancel; on other platforms Cancel comes first, so Delete
        // is the rightmost button.
        if (OperatingSystem.isWindows()) {
            this.createButton(parent, IDialogConstants.OK_ID, "&Delete", false);
            this.createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
        } else {
            this.createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
            this.createButton(parent, IDialogConstants.OK_ID, "&Delete", false);
        }
    }

    @Override
    protected void okPressed() {
        // The text is copied before super.okPressed closes the dialog, because the caller reads
        // getQueryText afterwards, when the editor can no longer be asked.
        queryText = queryEditor.getText();
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite content = (Composite) super.createDialogArea(parent);

        content.setLayoutData(
                GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true
                ).setMinimum(500, 350).build()
        );
        content.setLayout(GridLayoutFactory.create()
                .setColumns(1)
                .setEqualWidth(false)
                .setMargins(10, 10)
                .setSpacing(10, 10)
                .build());

        final Label label = new Label(content, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER
        ).setGrab(true, false).build());
        label.setText("Delete document(s) matching the query below:");

        queryEditor = new JsonEditor(content, SWT.BORDER,
                JsonSyntax.JAVA_JSON, 1030);
        queryEditor.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL
        ).setSpan(2, 1).setGrab(true, true).build());

        // Any edit, including the setText in applyPresetQuery, deselects the preset, so the combo
        // shows no entry once the text may differ from every preset.
        queryEditor.getViewer().getTextWidget().addModifyListener((e) -> {
            if (presetCombo.getSelectionIndex() >= 0) {
                presetCombo.deselectAll();
            }
        });

        int maxLength = IdConfig.current().getMaxLength();
        queryEditor.setMaxLength(maxLength);

        // predefined queries 
        Composite queries = new Composite(content, SWT.NONE);
        queries.setLayoutData(
                GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build()
        );
        queries.setLayout(GridLayoutFactory.create().numColumns(2).build());

        Label text = new Label(queries, SWT.NONE);
        text.setText("Apply predefined query:");

        presetCombo = (Combo) WidgetFactory.COMBO_FACTORY.create(queries);

        presetCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.RIGHT, SWT.FILL).setGrab(false, false).build());

        // The order of items sets the indices used by the switch below and by applyPresetQuery: 0
        // is all documents, 1 the search query and 2 the selected documents.
        presetCombo.add("All Documents");
        presetCombo.add("Search Query from Collection View");

        // The third item exists only when a selection query was stored; without it, SELECTION mode
        // would select the missing index 2, so the mode drops to SEARCH_QUERY.
        if (!selectionQuery.isEmpty()) {
            presetCombo.add("Selected Document(s)");
        } else if (queryMode == QueryMode.SELECTION) {
            queryMode = QueryMode.SEARCH_QUERY;

        }

        switch (queryMode) {
            case SEARCH_QUERY:
                presetCombo.select(1);
                break;
            case ALL:
                presetCombo.select(0);
                break;
            case SELECTION:
                presetCombo.select(2);
                break;
        }
        presetCombo.addSelectionListener(new CancelSelectionListener(this));

        if (options.isHistoryEnabled()) {

            Composite c = new Composite(content, SWT.NONE);
            c.setLayout(GridLayoutFactory.create()
                    .setSpacing(0, 0)
                    .setMargins(SWT.DEFAULT, 5)
                    .build());
            c.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());

            Button historyFlag = new Button(c, SWT.CHECK);
            historyFlag.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());

            historyFlag.setText("Add documents deleted through this operation to Collection History.");
            // Enabled only when options report availability, a collection and delete-history on;
            // its initial check also mirrors isDeleteHistory, so a false setting leaves the box
            // unchecked and disabled.
            historyFlag.setEnabled(options.isAvailable() && options.hasCollection() && options.isDeleteHistory());

            historyFlag.setSelection(options.isDeleteHistory());
            historyFlag.addSelectionListener(new DeleteHistoryToggleListener(this, historyFlag));

            Text historyText = new Text(c, SWT.WRAP);
            historyText.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false)
                    .build());
            historyText.setEditable(false);
            // With the composite's background, the read-only text reads as a note rather than an
            // input field.
            historyText.setBackground(c.getBackground());
            historyText.setText("This may increase the time necessary to complete this operation.");
            historyText.setEnabled(options.isAvailable() && options.hasCollection() && options.isDeleteHistory());

        }
        return content;
    }

    protected void applyPresetQuery() {
        // An index of -1, meaning no preset, matches no case and leaves the editor text unchanged.
        int preset = presetCombo.getSelectionIndex();
        switch (preset) {
            case 0:
                // Escaped here, as the stored queries are escaped in their setters, so all three
                // presets reach the editor in the same form.
                queryEditor.setText(stringEscaper.escape("{}"));
                break;
            case 1:
                queryEditor.setText(searchQuery);
                break;
            case 2:
                queryEditor.setText(selectionQuery);
                break;
        }
        // the editor's modify listener cleared the preset; the text is the preset's again
        presetCombo.select(preset);
    }

    /**
     * @return the queryText
     */
    public String getQueryText() {
        return queryText;
    }

    protected void validateQuery() {
        try {
            jsonValidator.validateJson(queryEditor.getText(), false);
            MessageBoxes.show(getShell(), "JSON Validation", "Query JSON is valid.");
        } catch (JsonParseException2 pe) {

            MessageBoxes.show(getShell(), "JSON Validation", "Query JSON is not valid:\n\n"
                    + pe.getMessage() + " at line " + pe.getLine()
                    + ", col " + pe.getColumn());
            // A zero-length selection at the error offset puts the caret there, and focusing the
            // text widget makes the caret visible.
            queryEditor.setSelection(pe.getPosition(), pe.getPosition());

            queryEditor.getViewer().getTextWidget().setFocus();
        }
    }

    @Override
    protected void refreshContent() {
        applyPresetQuery();
    }

    /**
     * @param selectionQuery the selectionQuery to set
     */
    public void setSelectionQuery(String selectionQuery) {
        this.selectionQuery = stringEscaper.escape(selectionQuery);
    }

    /**
     * @param searchQuery the searchQuery to set
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = stringEscaper.escape(searchQuery);
    }

    /**
     * @param queryMode the queryMode to set
     */
    public void setQueryMode(QueryMode queryMode) {
        this.queryMode = queryMode;
    }

}
