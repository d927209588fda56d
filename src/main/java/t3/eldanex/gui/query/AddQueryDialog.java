/*
 * Dialog in which the user writes a new saved query, names it, picks a folder location and an
 * optional target, and saves it. createDialogArea builds fixed rows for name, location, type and
 * target, then a stack of four editor panels (collection, script, SQL, aggregation). The panel on
 * top follows the type combo through onTypeSelected, and currentEditor maps the combo's value to
 * the matching editor. Save is enabled only while the name is not blank and, with team sharing on,
 * the chosen location is allowed. okPressed builds the query through the current editor, asks
 * before replacing a same-named resource, saves it, and closes the dialog only after a successful
 * save.
 */
package t3.eldanex.gui.query;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.query.AggregationQuery;
import t3.eldanex.gui.fieldtree.PopupOwner;
import t3.eldanex.gui.savedquery.SavedQueries;
import t3.eldanex.gui.savedquery.SavedQuery;
import t3.eldanex.gui.script.ScriptQuery;
import t3.eldanex.gui.sql.SqlQuery;
import t3.resources.ResourceNode;
import app.utils.FeatureFlag;
import app.utils.OperatingSystem;
import app.utils.ResourceLocationSupport;
import t3.utils.bookmarks.model.saved.SavedResources;
import t3.utils.bookmarks.model.saved.editor.AggregationQueryEditor;
import t3.utils.bookmarks.model.saved.editor.FindQueryEditor;
import t3.utils.bookmarks.model.saved.editor.QueryEditor;
import t3.utils.bookmarks.model.saved.editor.ScriptQueryEditor;
import t3.utils.bookmarks.model.saved.editor.SqlQueryEditor;
import t3.utils.connman.LocationComboFactory;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.NameTextField;
import t3.utils.gui.TextChangeListener;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.JsonText;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * A dialog that queries the user for the name and location - a resource tree node - on where
 * the query should be saved.
 */
public class AddQueryDialog extends BaseDialog implements ResourceLocationSupport {


    private NameTextField nameField;
    private QueryEditor collectionEditor;
    private QueryEditor scriptEditor;
    private QueryEditor sqlEditor;
    private QueryEditor aggregationEditor;
    /**
     * Lists the folders the query can be saved to; it is built with sharingRestricted, the same
     * flag that updateOkButton keeps current.
     */
    private Combo locationCombo;
    /**
     * Offers the non-folder query types; its "currentSelection" data key remembers the last
     * applied type so onTypeSelected can skip repeated selections.
     */
    ChoiceCombo typeSelector;
    /**
     * Uses a StackLayout whose top control is one of the four editor panels below.
     */
    Composite editorStack;
    Composite collectionPanel;
    Composite scriptPanel;
    Composite sqlPanel;
    Composite aggregationPanel;
    /**
     * Folder that the location combo is set to once the dialog has been created.
     */
    private final ResourceNode targetFolder;
    /**
     * Query built on the last Save press; it stays null until a press builds a query without
     * error.
     */
    private SavedQuery result;
    /**
     * True when team sharing is enabled and the selected location is missing or not allowed; it
     * disables Save and is shared with the location combo factory.
     */
    private final AtomicBoolean sharingRestricted = new AtomicBoolean(false);
    /**
     * Query types read from the saved query registry when the dialog is constructed and returned
     * by getSupportedTypes.
     */
    private final List types = SavedQueries.REGISTRY.getQueryTypes();
    /**
     * Picks where the query runs; its target type is set from the current editor whenever the
     * query type changes.
     */
    private TargetPicker targetPicker;

    /**
     * Only stores the folder and the default size of 600 by 516; no widgets exist until create()
     * runs.
     */
    public AddQueryDialog(Shell shell, ResourceNode targetFolder) {
        super(shell, "AddNewQueryDialog_", true);
        this.targetFolder = targetFolder;
        this.setDefaultSize(600, 516);
    }

    @Override
    public void create() {
        // super.create() builds the shell and calls createDialogArea, so locationCombo is only set
        // after this call; selecting the folder earlier would pass a null combo.
        super.create();
        selectLocation(locationCombo, targetFolder);
    }

    /**
     * This is what constructs the displayed part of the dialog
     *
     * @param parent The parent composite
     * @return A composite that is the constructed dialog composite
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        // Two columns of unequal width: labels on the left, inputs on the right; the editor stack
        // added below spans both columns.
        composite.setLayout(GridLayoutFactory.createDefault()
                .setColumns(2)
                .setEqualWidth(false)
                .setMargins(10, 10)
                .setSpacing(10, 10)
                .build()
        );

        composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        // Return without Ctrl keeps its default traversal
        composite.addTraverseListener(e -> {
            // In a dialog, the Return traversal presses the default button, which is Save here;
            // events with Ctrl held are left untouched by this listener.
            if (SWT.TRAVERSE_RETURN == e.detail && (e.stateMask & SWT.CTRL) == 0) {
                e.doit = true;
            }
        });

        // Each of these methods is a block of controls that will always be shown
        createNameRow(composite, "New query");
        createLocationRow(composite);
        createTypeRow(composite);
        createTargetRow(composite);
        // Adds a filler between the fixed rows and the editor stack.
        WidgetUtils.addFiller(composite, new Point(2, 1));

        editorStack = new Composite(composite, SWT.NONE);
        // Spans both columns and grabs the remaining space in both directions, so the active
        // editor gets all leftover height.
        editorStack.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).setGrab(true, true).build());
        collectionPanel = createCollectionPanel(editorStack);
        sqlPanel = createSqlPanel(editorStack);
        aggregationPanel = createAggregationPanel(editorStack);
        scriptPanel = createScriptPanel(editorStack);

        // The collection panel is shown first, matching COLLECTION as the combo's initial value;
        // the other panels stay hidden until onTypeSelected raises one.
        StackLayout stack = new StackLayout();
        stack.topControl = collectionPanel;
        editorStack.setLayout(stack);

        return composite;
    }

    /**
     * Panel for find queries; its editor starts from the empty JSON document "{}" and the panel
     * asks for at least 600 by 400.
     */
    private Composite createCollectionPanel(Composite editorStack) {
        Composite collectionPanel = new Composite(editorStack, SWT.NONE);
        collectionPanel.setLayout(GridLayoutFactory.createCompact()
                .setColumns(2)
                .setMargins(10, 10)
                .build()
        );
        collectionPanel.setLayoutData(GridDataBuilder.createFill().setMinimum(600, 400).setGrab(true, true).build());
        JsonText content = new JsonText("{}");
        collectionEditor = new FindQueryEditor(collectionPanel, content);
        return collectionPanel;
    }

    /**
     * SQL panel whose editor starts with an empty query stamped with the current time.
     */
    private Composite createSqlPanel(Composite editorStack) {
        Composite sqlPanel = new Composite(editorStack, SWT.NONE);
        sqlPanel.setLayout(GridLayoutFactory.createDefault()
                .setColumns(2)
                .setMargins(10, 10)
                .build()
        );
        sqlPanel.setLayoutData(GridDataBuilder.createFill().setMinimum(600, 400).setGrab(true, true).build());
        SqlQuery content = new SqlQuery("", Instant.now());
        sqlEditor = new SqlQueryEditor(sqlPanel, content);
        return sqlPanel;
    }

    /**
     * Aggregation panel whose editor starts from a script template that picks a database and
     * collection and calls aggregate with an empty stage array and allowDiskUsage set to false.
     */
    private Composite createAggregationPanel(Composite editorStack) {
        Composite aggregationPanel = new Composite(editorStack, SWT.NONE);
        aggregationPanel.setLayout(GridLayoutFactory.createDefault()
                .setColumns(2)
                .setMargins(10, 10)
                .build()
        );
        aggregationPanel.setLayoutData(GridDataBuilder.createFill().setMinimum(600, 400).setGrab(true, true).build());
        AggregationQuery content = new AggregationQuery(("db = db.getSiblingDB(\"testDb\");\n" +
                "db.getCollection(\"testColl\").aggregate(\n" +
                "  [\n" +
                "  \n" +
                "  ],\n" +
                "  {\n" +
                "   \"allowDiskUsage\" : false\n" +
                "  }\n" +
                ");\n"), Instant.now());
        aggregationEditor = new AggregationQueryEditor(aggregationPanel, content);
        return aggregationPanel;
    }

    /**
     * Script panel whose editor starts with an empty script stamped with the current time.
     */
    private Composite createScriptPanel(Composite editorStack) {
        Composite scriptPanel = new Composite(editorStack, SWT.NONE);
        scriptPanel.setLayout(GridLayoutFactory.createDefault()
                .setColumns(2)
                .setMargins(10, 10)
                .build()
        );
        scriptPanel.setLayoutData(GridDataBuilder.createFill().setMinimum(600, 400).setGrab(true, true).build());
        ScriptQuery content = new ScriptQuery("", Instant.now());
        scriptEditor = new ScriptQueryEditor(scriptPanel, content);
        return scriptPanel;
    }

    private void onTypeSelected(QueryType queryType) {
        StackLayout stack = (StackLayout) editorStack.getLayout();

        // Choosing the type already stored under "currentSelection" returns at once, with no
        // relayout and no target-type update.
        if (queryType == (QueryType) typeSelector.getData("currentSelection")) {
            return; // no change
        }
        typeSelector.setData("currentSelection", queryType);

        // A type without a case here leaves the current top control in place.
        switch (queryType) {
            case COLLECTION -> stack.topControl = collectionPanel;
            case SCRIPT -> stack.topControl = scriptPanel;
            case SQL -> stack.topControl = sqlPanel;
            case AGGREGATION -> stack.topControl = aggregationPanel;
        }

        // A StackLayout only shows a new top control after layout() runs on its composite.
        editorStack.layout();
        // currentEditor reads the combo's selected value, so the picker gets the target type of
        // the editor just raised.
        targetPicker.setTargetType(this.currentEditor().getTargetType());
    }

    /**
     * Maps the combo's selected type to its editor; returns null when the combo is null or
     * disposed, has no selection, or holds a type with no editor.
     */
    private QueryEditor currentEditor() {
        QueryEditor currentEditor = null;
        if (!WidgetUtils.isNullOrDisposed(typeSelector)) {
            QueryType editorType = (QueryType) typeSelector.getSelectedValue();
            if (editorType != null) {
                switch (editorType) {
                    case COLLECTION -> currentEditor = collectionEditor;
                    case SCRIPT -> currentEditor = scriptEditor;
                    case SQL -> currentEditor = sqlEditor;
                    case AGGREGATION -> currentEditor = aggregationEditor;
                }
            }
        }
        return currentEditor;
    }

    /**
     * Reads the name through the current editor, has that editor build the query, then sets the
     * trimmed name, the selected folder's path (null when none is selected) and the picked target.
     */
    public SavedQuery buildQuery() throws Exception {
        String queryName = currentEditor().readName(nameField);
        // The length is checked before trimming, so 124 characters plus two trailing spaces (126)
        // are rejected, even though the stored name would have 124 characters.
        if (queryName.length() > 125) {
            throw new QueryNameTooLongException(SavedResources.nameTooLongMessage("query"));
        }

        SavedQuery query = currentEditor().buildQuery();
        query.setName(queryName.trim());

        ResourceNode selectedLocation = getSelectedLocation(this.locationCombo);
        query.setLocation(selectedLocation == null ? null : selectedLocation.getPath());
        PopupOwner targetPopupOwner = this.targetPicker.getSelectedTarget();
        // When no picker value is chosen, or its target is null, the query keeps whatever target
        // the editor built.
        if (targetPopupOwner != null && targetPopupOwner.getTarget() != null) {
            query.setTarget(targetPopupOwner);
        }
        return query;
    }

    /**
     * The combo box for the user to select the query type.
     */
    private void createTypeRow(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Query type:");
        label.setLayoutData(GridDataBuilder.createFill().build());
        // Folder, Local Folder and Shared Folder types are not offered here
        List<QueryType> supportedTypes = Arrays.stream(QueryType.values())
                .filter(type -> !(type.equals(QueryType.FOLDER) || type.equals(QueryType.LOCAL_FOLDER) || type.equals(QueryType.SHARED_FOLDER))).toList();
        // COLLECTION is the initial value, matching the panel first shown in the stack; each entry
        // is labelled by QueryType::getDescription.
        this.typeSelector = new ChoiceCombo(parent, supportedTypes, QueryType.COLLECTION, (Function<QueryType, String>) QueryType::getDescription);
        typeSelector.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        typeSelector.onSelectionChanged((Consumer<QueryType>) this::onTypeSelected);
        // Seeds "currentSelection" with the initial value, so selecting that same type again
        // leaves the stack unchanged.
        typeSelector.setData("currentSelection", typeSelector.getSelectedValue());
    }

    private void createTargetRow(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Query target:");
        label.setLayoutData(GridDataBuilder.createFill().build());
        // The picker is created with null as its second argument; its target type is first set
        // when onTypeSelected runs.
        this.targetPicker = new TargetPicker(parent, null);
    }

    /**
     * Builds the label and a sub-panel holding the name field, which starts with initialText;
     * every text change re-evaluates the Save button.
     */
    public void createNameRow(Composite parent, String initialText) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Query name:");
        label.setLayoutData(GridDataBuilder.createFill().build());
        Composite nameSubPanel = new Composite(parent, SWT.NONE);
        nameSubPanel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        // hack for mac
        int marginRight = OperatingSystem.isMac() ? 3 : 0;
        // macOS gets extended margins of 2 on the left and 3 on the right; other systems get 0 on
        // both sides.
        int marginLeft = OperatingSystem.isMac() ? 2 : 0;
        nameSubPanel.setLayout(GridLayoutFactory.createCompact().setExtendedMargins(marginLeft, marginRight, 0, 0).build());
        this.nameField = new NameTextField(nameSubPanel, initialText);
        nameField.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
        nameField.setText(initialText);
        nameField.addChangeListener((TextChangeListener) this::updateOkButton);
    }

    private boolean isNameBlank() {
        // An absent text value counts as "", so both missing and whitespace-only names are blank.
        return StringUtils.isBlank((CharSequence) nameField.getTextValue().orElse(""));
    }

    /**
     * Recomputes sharingRestricted from the feature flag and the chosen location, then enables
     * Save only when sharing is unrestricted and the name is not blank; for example, with team
     * sharing on and no location selected, Save stays disabled whatever the name.
     */
    private void updateOkButton() {
        ResourceNode selectedLocation = getSelectedLocation(this.locationCombo);
        this.sharingRestricted.set(FeatureFlag.TEAM_SHARING.isEnabled() && (selectedLocation == null || !selectedLocation.isAllowedLocation()));
        Button okButton = this.getButton(IDialogConstants.OK_ID);
        // In JFace, the button bar is created after the dialog area, so Save may not exist yet
        // when a change fires during construction.
        if (!WidgetUtils.isNullOrDisposed(okButton)) {
            okButton.setEnabled(!sharingRestricted.get() && !isNameBlank());
        }
    }

    private void createLocationRow(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Location:");
        label.setLayoutData(GridDataBuilder.createFill().build());
        this.locationCombo = new LocationComboFactory(parent, sharingRestricted).createCombo();
        // Changing the location re-evaluates Save, because the allowed-location check depends on
        // the selected folder.
        locationCombo.addListener(SWT.Selection, e -> updateOkButton());
    }

    // Save and Cancel buttons, in the order of the platform
    protected void createButtonsForButtonBar(Composite parent) {
        // On Windows Save comes first; on other systems Cancel comes first and Save last. Save is
        // the default button in both orders.
        if (OperatingSystem.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    /**
     * Set before the overwrite check and the save, so a non-null result does not show that the
     * query was actually saved.
     */
    public SavedQuery getResult() {
        return result;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new query");
    }

    /**
     * A build failure shows an error box and keeps the dialog open; a too-long name gets its own
     * title, and any other exception is shown as invalid query content with its message appended.
     */
    protected void okPressed() {
        SavedQuery query;
        try {
            query = buildQuery();
        } catch (QueryNameTooLongException e) {
            Logger.error(e.getMessage(), e);
            MessageBoxes.showError(getShell(),"Query name is too long", e.getMessage());
            return;
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            MessageBoxes.showError(getShell(), "Invalid Query Input",
                    "The query contains error(s). Please review the query content.\n\n" +
                            e.getMessage());
            return;
        }

        this.result = query;

        WidgetUtils.runOnDisplay(WidgetUtils.getDisplay(), () -> {
            // isExisting ends up true when saving may go ahead: no name clash, a clash with a
            // resource carrying this query's own id, or an overwrite the user confirmed.
            boolean isExisting;
            ResourceNode replacedResource = null;
            ResourceNode existingResource = query.getRepository().findResource(query.getName(), query.getResourceType());
            if (existingResource == null || query.getId().toString().equals(existingResource.getEntry().getIdString())) {
                isExisting = true;
            } else if (!SavedResources.isWritable(existingResource)) {
                MessageBoxes.showError(this.getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n" +
                                "overwritten. Please choose a different name or folder.", query.getTypeLabel(), query.getName()), false);
                isExisting = false;
            } else {
                isExisting = MessageBoxes.confirm(this.getShell(), "Name already in use",
                        String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                                query.getTypeLabel(), query.getName()), "Overwrite");
                // After confirmation the old resource is replaced: in the same folder the save
                // overwrites its file; in another folder it is deleted once the new query is saved.
                if (isExisting && !existingResource.getPath().equals(query.getLocation() == null ? "/" : query.getLocation())) {
                    replacedResource = existingResource;
                }
            }

            if (!isExisting) {
                return;
            }

            // saveQuery is called with false; the old resource is deleted, and the dialog closes
            // through super.okPressed, only when the save returns true.
            if (SavedQueries.saveQuery(query, false)) {
                if (replacedResource != null && !SavedQueries.deleteResources(List.of(replacedResource))) {
                    // A failed delete is only logged; the new query stays saved and the dialog
                    // still closes.
                    Logger.warn("Failed to remove replaced query " + query.getName());
                }
                AddQueryDialog.super.okPressed();
            } else {
                // On a failed save only a warning is logged and the dialog stays open.
                Logger.warn("Failed to edit query " + query.getName());
            }

        });
    }

    @Override
    public List getSupportedTypes() {
        return types;
    }
}
