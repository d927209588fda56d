/*
 * Asks whether to remove a named field and from which documents: the current one, all documents,
 * or those matching the current query. Scope changes go to QueryVisibilityListener, which receives
 * the hidden Skip/Limit settings row and its parent; the read-only query preview also starts
 * hidden. okPressed maps the combo index back to a RemoveScope, asks for confirmation when all
 * documents are chosen, and only then closes. Callers then read getScopeIndex, isSkipApplied and
 * isLimitApplied. historyOptions must be supplied through setHistoryOptions before the dialog
 * opens, because createDialogArea reads it.
 */
package t3.utils.docsview.dialogs;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.history.options.HistoryOptions;
import app.utils.BundleInfo;
import app.utils.OperatingSystem;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.settings.editor.EditorSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Opens a dialog that collects information required to remove fields
 */
public class RemoveFieldDialog extends BaseDialog {

    /**
     * Remove field dialog options.
     */
    /* package */ Combo scopeCombo;


    /**
     * Shows the current query; it is read-only and starts hidden.
     */
    JsonEditor jsonEditor;

    /**
     * Shown under a "// Current query:" heading in the editor. It is taken from the builder's
     * helpText.
     */
    private final String queryText;

    /**
     * Package-visible so SkipSelectionListener can set it directly. It stays false until the Skip
     * checkbox is toggled.
     */
    boolean applySkip;
    boolean applyLimit;

    private final String fieldName;
    /**
     * Flags indicating if given query contains Skip and Limit parts. Depending on availability of those, the
     * represented switches will or will not be enabled for the user.
     *
     * @see #applySkip
     * @see #applyLimit
     */
    private final boolean skipAvailable;
    private final boolean limitAvailable;

    /**
     * Null until okPressed resolves the selection, so getScopeIndex is meaningful only after OK.
     */
    private RemoveScope removeScope;

    /**
     * Read by createDialogArea, so setHistoryOptions must be called before the dialog opens.
     */
    HistoryOptions historyOptions;

    /**
     * Copies the builder's values. historyOptions is not among them and arrives through
     * setHistoryOptions.
     */
    RemoveFieldDialog(FieldDialogBuilder params) {
        super(params.parentShell);
        this.fieldName = params.fieldName;
        this.queryText = params.helpText;
        this.limitAvailable = params.limitAvailable;
        this.skipAvailable = params.skipAvailable;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite control = (Composite)super.createDialogArea(parent);

        Composite composite = new Composite(control, SWT.NONE);
        composite.setLayout(
                GridLayoutFactory.create()
                        .spacing(0, 0)
                        .build()
        );
        composite.setLayoutData(GridDataBuilder.createFill()
                .setGrab(true, true)
                .build()
        );

        Label promptMessage = new Label(composite, SWT.NONE);
        // For example, with fieldName "age" the prompt reads "Remove field 'age' ?".
        promptMessage.setText("Remove field '" + fieldName + "' ?");

        scopeCombo = (Combo) WidgetFactory.COMBO.create(composite);
        scopeCombo.setLayoutData(
                GridDataBuilder.create()
                        .setAlignment(SWT.FILL, SWT.FILL)
                        .setGrab(true, false)
                        .build()
        );
        // Items are added in the enum's declaration order, so each scope's combo index is its
        // ordinal. select() and okPressed use getIndex(), so each scope's getIndex must equal its
        // ordinal for items and scopes to line up.
        EnumSet.allOf(RemoveScope.class).forEach(scope -> scopeCombo.add(scope.getDescription()));
        scopeCombo.select(RemoveScope.REMOVE_FROM_CURR_DOC.getIndex());

        // The border style is left out on macOS; the rest adds multi-line wrapping plus further
        // style bits passed to the editor.
        int options = (OperatingSystem.isMac() ? SWT.NONE : SWT.BORDER) | SWT.MULTI | SWT.WRAP | 4 | 0x10;
        jsonEditor = new JsonEditor(composite, options, JsonSyntax.JAVA_JSON, 1028);
        GridData gridData = GridDataBuilder.createFill()
                .setAlignment(SWT.FILL, SWT.FILL)
                .setGrab(true, true)
                .build();
        // Sets a minimum height of six editor lines, scaled for the display; for example, a
        // 15-pixel line height gives WidgetUtils.scale(90).
        gridData.minimumHeight = WidgetUtils.scale(jsonEditor.getLineHeight() * 6);
        jsonEditor.setLayoutData(gridData);
        // Indentation follows the user's editor format settings.
        int indentation = EditorSettings.getInstance().getFormatSettings().getIndent();
        jsonEditor.setIndentation(indentation);
        jsonEditor.setEditable(false);
        jsonEditor.setVisible(false);

        // Four-column grid. The first row is a label spanning three columns plus the help icon;
        // the second row holds the Skip label and checkbox, then the Limit label and checkbox.
        final Composite querySettingsComposite = new Composite(composite, SWT.NONE);
        querySettingsComposite.setLayout(
                GridLayoutFactory.create()
                        .spacing(0, 10)
                        .extendedMargins(0, 0, 10, 0)
                        .numColumns(4)
                        .build()
        );

        querySettingsComposite.setLayoutData(
                GridDataBuilder.create()
                        .setGrab(true, false)
                        .build()
        );

        Label consideringCursorSignature = new Label(querySettingsComposite, SWT.NONE);
        consideringCursorSignature.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
        consideringCursorSignature.setText("Consider additional cursor methods:");
        WidgetUtils.addHelpIcon(querySettingsComposite, "By default " + BundleInfo.getProductName() +
                " does not account for Skip and Limit cursor methods as being part of the current query.\n\n" +
                "You can manually opt to take them into consideration complimentary to the current query.");

        Label skipLabel = new Label(querySettingsComposite, SWT.WRAP);
        skipLabel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.FILL)
                .setGrab(false, false)
                .build());
        skipLabel.setText("Skip");
        Button skipCheck = new Button(querySettingsComposite, SWT.CHECK);
        skipCheck.setLayoutData(GridDataBuilder.create()
                .setGrab(false, false)
                .build());
        skipCheck.addSelectionListener(new SkipSelectionListener(this, skipCheck));
        // Each checkbox is enabled only if the builder flagged that part as present in the query.
        skipCheck.setEnabled(skipAvailable);


        Label limitLabel = new Label(querySettingsComposite, SWT.WRAP);
        limitLabel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.RIGHT, SWT.FILL)
                .setGrab(false, false)
                .build());
        limitLabel.setText("Limit");
        Button limitCheck = new Button(querySettingsComposite, SWT.CHECK);
        limitCheck.setLayoutData(GridDataBuilder.create()
                .setGrab(false, false)
                .setAlignment(SWT.RIGHT, SWT.FILL)
                .build());
        limitCheck.addSelectionListener(new FlagToggleListener(this, limitCheck));
        limitCheck.setEnabled(limitAvailable);

        // Stays hidden until the scope combo's listener acts. That listener also receives the
        // parent composite.
        querySettingsComposite.setVisible(false);
        scopeCombo.addSelectionListener(new QueryVisibilityListener(this, querySettingsComposite, composite));

        if (historyOptions.isApplicable()) {
            // The same history checkbox and note as in the element dialog, here placed inside the
            // dialog's composite. Both are enabled only when history is available, history is
            // enabled and recording is enabled.
            Composite historyComposite = new Composite(composite, SWT.NONE);
            historyComposite.setLayout(GridLayoutFactory.create()
                    .numColumns(1)
                    .equalWidth(false)
                    .margins(10, 10)
                    .spacing(10,10).build());

            final Button button = new Button(historyComposite, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            button.setEnabled(historyOptions.isHistoryAvailable() &&
                    historyOptions.isHistoryEnabled() && historyOptions.isRecordingEnabled());
            // Checked when recording is on. RemoveFieldHistoryListener gets the button so it can
            // read later toggles.
            button.setSelection(historyOptions.isRecordingEnabled());
            button.addSelectionListener(new RemoveFieldHistoryListener(this, button));

            final Text note = new Text(historyComposite, SWT.WRAP);
            note.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false).build());
            note.setEditable(false);
            note.setBackground(parent.getBackground());
            note.setText("This may increase the time necessary to complete this operation.");
            note.setEnabled(historyOptions.isHistoryAvailable() &&
                    historyOptions.isHistoryEnabled() && historyOptions.isRecordingEnabled());
        }

        return control;
    }

    public void setHistoryOptions(HistoryOptions historyOptions) {
        this.historyOptions = historyOptions;
    }
    @Override
    protected void initializeValues() {
        // Runs once the editor exists. It joins a heading comment and the query with the platform
        // line separator, so the query starts on the second line.
        String queryAndMaybeUpdate = "// Current query:" + System.lineSeparator() + this.queryText;
        jsonEditor.setText(queryAndMaybeUpdate);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Remove Field");
    }

    @Override
    protected void okPressed() {
        // Any index outside the three scopes, for example -1 when nothing is selected, throws
        // instead of closing.
        final int selectionIndex = scopeCombo.getSelectionIndex();

        if (selectionIndex == RemoveScope.REMOVE_FROM_CURR_DOC.getIndex()) {
            removeScope = RemoveScope.REMOVE_FROM_CURR_DOC;
        } else if (selectionIndex == RemoveScope.REMOVE_FROM_ALL_DOCS.getIndex()) {
            removeScope = RemoveScope.REMOVE_FROM_ALL_DOCS;
        } else if (selectionIndex == RemoveScope.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex()) {
            removeScope = RemoveScope.REMOVE_FROM_DOCS_MATCHING_QUERY;
        } else {
            throw new IllegalStateException("Unexpected selection index value: " + selectionIndex);
        }

        // If the user declines the confirmation, the dialog stays open with the scope already
        // recorded.
        if (confirmIfAllDocs()) {
            super.okPressed();
        }

    }

    /**
     * Only the all-documents scope prompts; every other scope returns true without asking.
     */
    private boolean confirmIfAllDocs() {
        if (removeScope == RemoveScope.REMOVE_FROM_ALL_DOCS) {
            return MessageBoxes.confirm(getShell(), "Are you sure?",
                    "Do you really want to apply changes to ALL documents?");
        }
        return true;
    }

    public boolean isSkipApplied() {
        return applySkip;
    }

    public boolean isLimitApplied() {
        return applyLimit;
    }

    public int getScopeIndex() {
        return removeScope.getIndex();
    }

}
