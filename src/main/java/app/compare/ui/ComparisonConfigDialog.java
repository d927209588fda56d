/*
 * Builds a modal JFace dialog that edits a ComparisonOptions, which describes how documents of a
 * source and a target collection are paired and compared. The constructor copies the options'
 * match, compare and ignored field entries into three local lists. The Match On and Compare tabs
 * edit those lists through table viewers, and the Filter and Projection tabs edit JSON text.
 * createDialogArea must run before loadValues, which binds the two collection headers and fills
 * the JSON editors. okPressed defers its work to the UI event queue, strips blank entries, checks
 * the JSON and the field lists, and writes everything back to the options and closes only when
 * every check passes.
 */
package app.compare.ui;

import static t3.utils.widgets.GridDataBuilder.createFill;
import static t3.utils.widgets.GridLayoutBuilder.createFillLayout;
import static t3.utils.widgets.GridLayoutBuilder.createLayout;

import com.google.common.base.Strings;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.compare.model.ComparisonOptions;
import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.FieldEntry;
import t3.compare.model.FieldEntryList;
import t3.compare.model.FieldPathType;
import t3.eldanex.gui.CollectionTreeBinder;
import t3.eldanex.gui.TreeNodeKind;
import app.utils.OperatingSystem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.TabbedPane;
import t3.utils.widgets.WidgetFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.docsview.DocumentTableViewer;
import t3.utils.docsview.FocusStrategy;
import t3.utils.gui.dialogs.DialogBase;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.ColumnEditStrategy;
import t3.utils.swt.LayoutHelper;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.actions.ContextMenuInstaller;
import t3.utils.actions.MenuItemIds;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.json.JsonParseException2;
import t3.utils.verify.DigitsVerifyListener;
import t3.utils.bson.Content;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;

/**
 * Dialog state lives in widget fields and three working lists. The options object is read while
 * the widgets are built and in loadValues, and it is written only at the end of okPressed.
 */
public class ComparisonConfigDialog
    extends DialogBase
{
    /**
     * Working copies of the options' field lists, filled in the constructor and used directly as
     * the viewers' inputs. Table edits change these lists, and okPressed hands them to the options
     * only after validation. They are final, so the viewers, the add and remove methods and
     * okPressed always work on the same instances.
     */
    private final FieldEntryList matchFields = new FieldEntryList();
    private final FieldEntryList compareFields = new FieldEntryList();
    private final FieldEntryList ignoredFields = new FieldEntryList();

    /**
     * Used only in okPressed, to check that filter and projection text parses. The parsed
     * projection is also passed to validateProjection to look for an excluded _id.
     */
    private Content jsonParser = new Content();
    /**
     * Read to set up the widgets and in loadValues. It is written only inside okPressed, and only
     * after every check there has passed.
     */
    ComparisonOptions options;
    JsonEditor sourceFilterEditor;
    private JsonEditor targetFilterEditor;

    /**
     * Stays null until setSampleDocument is called. Each FieldEditingSupport receives whatever
     * value this field holds at the moment its table is built.
     */
    private DocumentRoot sampleDocument = null;
    /**
     * This and the other two FieldEditingSupport fields stay null until their tables are built,
     * which is why setSampleDocument checks each one before using it.
     */
    private FieldEditingSupport compareFieldEditing = null;
    private DocumentTableViewer compareFieldsViewer;
    DocumentTableViewer matchFieldsViewer;

    /**
     * Tab indices follow the addTab order in createDialogArea: 0 is Match On, 1 is Compare, 2 is
     * Filter and 3 is Projection. okPressed selects tabs by these numbers when a check fails.
     */
    TabbedPane tabFolder;
    Button compareAllButton;
    Button sameFilterButton;
    Button sameProjectionButton;
    Table compareTable;
    Button matchOnIdButton;
    JsonEditor filterEditor;
    JsonEditor sourceProjectionEditor;
    private JsonEditor targetProjectionEditor;
    JsonEditor projectionEditor;
    Table matchTable;
    Table ignoredTable;
    private FieldEditingSupport matchFieldEditing;
    private FieldEditingSupport ignoredFieldEditing;
    private DocumentTableViewer ignoredFieldsViewer;

    Button numberEqualButton;
    /**
     * compareAllButton, compareSpecifiedButton and compareExceptIgnoredButton are radios in one
     * composite, so SWT keeps at most one of them checked. okPressed derives the compare scope
     * from whichever one is checked.
     */
    Button compareSpecifiedButton;
    Button compareExceptIgnoredButton;
    /**
     * Holds the batch size as text. okPressed parses it and keeps the old size when parsing fails.
     */
    private Text batchSizeText;
    /**
     * Its enabled state matters as well as its selection: okPressed saves fuzzy comparison only
     * when this box is both enabled and checked.
     */
    Button fuzzyFloatButton;

    /**
     * Passed in by the caller and kept unchanged. loadValues wraps each one in a Connection to
     * bind the collection headers.
     */
    private final Connection2 sourceCollection;
    private final Connection2 targetCollection;

    /**
     * Root composite returned from createDialogArea. loadValues lays it out again after the
     * headers and editors have been filled.
     */
    private Composite optionsPanel;
    /**
     * Two-column header composites whose first column holds the Source or Target label. loadValues
     * passes each one to CollectionTreeBinder.bind together with the matching connection and
     * names.
     */
    private Composite sourceHeader;
    private Composite targetHeader;


    public ComparisonConfigDialog(Shell parentShell, ComparisonOptions options,
                                  Connection2 sourceCollection, Connection2 targetCollection)
    {
        super(parentShell);

        this.options = options;

        // Each entry is added as a new FieldEntry built from the original. Adding, removing or
        // renaming entries in the dialog therefore changes these objects rather than the ones held
        // by options.
        for (FieldEntry f : this.options.getMatchFields())
        {
            matchFields.addField(new FieldEntry(f));
        }
        for (FieldEntry f : this.options.getCompareFields())
        {
            compareFields.addField(new FieldEntry(f));
        }
        for (FieldEntry f : this.options.getIgnoredFields())
        {
            ignoredFields.addField(new FieldEntry(f));
        }

        this.sourceCollection = sourceCollection;
        this.targetCollection = targetCollection;

        // With blocking on open, JFace's open() returns only after the dialog has closed, so the
        // caller can read the updated options right after it.
        setBlockOnOpen(true);
        // Application modal blocks input to the application's other windows. CLOSE, TITLE and
        // RESIZE give a title bar with a close box and a resizable frame.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

        setDialogTitle("Comparison Configuration");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is created as the default button, so Enter triggers okPressed. Cancel gets a literal
        // label instead of the IDialogConstants label.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        optionsPanel = new Composite(parent, SWT.NONE);
        // A minimum size of 700 by 500 keeps the tab contents usable. Grabbing in both directions
        // lets the panel take any extra space when the dialog is resized.
        optionsPanel.setLayoutData(createFill()
            .setGrab(true, true)
            .setMinimum(700, 500).build());
        optionsPanel.setLayout(createFillLayout().build());
        // Created before the tab folder, so the header is the first child of optionsPanel and is
        // laid out ahead of the tabs.
        createHeader(optionsPanel);

        tabFolder = new TabbedPane(optionsPanel, true);
        tabFolder.setLayoutData(createFill().setGrab(true, true).build());
        // The order of these calls fixes the tab indices that okPressed passes to
        // tabFolder.setSelection. Inserting or reordering tabs means updating those numbers too.
        tabFolder.addTab("Match On", createMatchArea(tabFolder));
        tabFolder.addTab("Compare", createCompareArea(tabFolder));
        tabFolder.addTab("Filter", createFilterArea(tabFolder));
        tabFolder.addTab("Projection", createProjectionArea(tabFolder));

        return optionsPanel;
    }

    private void createHeader(Composite parent)
    {
        // One width hint is shared by both label areas: 40 on Windows and 50 elsewhere. The Source
        // and Target labels therefore get the same width, and whatever is bound next to them in
        // the headers lines up.
        int headerLabelWidth = OperatingSystem.isWindows() ? 40 : 50;
        Composite headerArea = new Composite(parent, SWT.NONE);
        headerArea.setLayoutData(createFill().setGrab(true, false).build());
        headerArea.setLayout(createFillLayout()
            .setMargins(0, 0)
            .setExtendedMargins(0, 0, 5, 10).build());
        // Only the label area is created inside each header here. The header composite itself is
        // handed to CollectionTreeBinder.bind later, in loadValues.
        sourceHeader = new Composite(headerArea, SWT.NONE);
        sourceHeader.setLayoutData(createFill().build());
        sourceHeader.setLayout(createLayout().setColumns(2).build());
        Composite sourceLabelArea = new Composite(sourceHeader, SWT.NONE);
        sourceLabelArea.setLayoutData(createFill()
            .setAlignment(SWT.FILL, SWT.CENTER)
            .setHint(headerLabelWidth, SWT.DEFAULT).build());
        sourceLabelArea.setLayout(createLayout().build());
        Label sourceLabel = new Label(sourceLabelArea, SWT.NONE);
        sourceLabel.setText("Source:");
        sourceLabel.setLayoutData(createFill().build());
        targetHeader = new Composite(headerArea, SWT.NONE);
        targetHeader.setLayoutData(createFill().build());
        targetHeader.setLayout(createLayout().setColumns(2).build());
        Composite targetLabelArea = new Composite(targetHeader, SWT.NONE);
        targetLabelArea.setLayoutData(createFill()
            .setAlignment(SWT.FILL, SWT.CENTER)
            .setHint(headerLabelWidth, SWT.DEFAULT).build());
        targetLabelArea.setLayout(createLayout().build());
        Label targetLabel = new Label(targetLabelArea, SWT.NONE);
        targetLabel.setText("Target:");
        targetLabel.setLayoutData(createFill().build());
    }

    private Composite createFilterArea(Composite parent)
    {
        Composite area = new Composite(parent, SWT.NONE);
        // Single-column grid. The description row, the checkbox and the editor container are
        // stacked top to bottom.
        area.setLayout(createLayout().setSpacing(5, 10).setExtendedMargins(5, 5, 5, 5).build());

        // Description row with two columns: the label in the first, and the help added by
        // WidgetUtils.addHelp beside it.
        final Composite filterDescriptionArea = new Composite(area, SWT.NONE);
        filterDescriptionArea.setLayout(LayoutHelper.createGridLayout(2));
        filterDescriptionArea.setLayoutData(createFill().setGrab(true, false).build());
        Label filterLabel = new Label(filterDescriptionArea, SWT.NONE);
        filterLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        filterLabel.setText("Enter the filter criteria to limit the set of documents to compare:");
        WidgetUtils.addHelp(filterDescriptionArea,
            "Enter the (source and target) JSON filter criteria to limit the set of documents " +
            "from the source and target collection to compare.\n\n" +
            "Use the same JSON syntax you would use to specify the criteria " +
            "inside a db.collection.find(...) call.");

        sameFilterButton = new Button(area, SWT.CHECK);
        sameFilterButton.setText("&Use the same filter criteria for source and target");
        sameFilterButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        // The box starts checked when the source and target filters are equal by Objects.equals,
        // so two null filters also count as equal. When the filters differ, the split editors are
        // shown instead.
        sameFilterButton.setSelection(Objects.equals(options.getSourceSettings().getFilter(), options.getTargetSettings().getFilter()));

        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(createFill().setGrab(true, true).build());
        // StackLayout shows only its topControl. The single and split editor panes both live in
        // container, but only one of them is visible at a time.
        final StackLayout containerLayout = new StackLayout();
        container.setLayout(containerLayout);

        Composite singleFilterArea = new Composite(container, SWT.NONE);
        singleFilterArea.setLayout(LayoutHelper.createGridLayout(1));
        Label sourceLabel = new Label(singleFilterArea, SWT.NONE);
        sourceLabel.setText("Filter criteria");
        // On macOS the editor is created with SWT.NULL, which is 0 and adds no border. Elsewhere
        // it gets SWT.BORDER. The same style choice is repeated for every JSON editor in this
        // class.
        filterEditor = new JsonEditor(singleFilterArea, OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                      JsonSyntax.JAVA_JSON, 1030);
        filterEditor.setLayoutData(createFill().setGrab(true, true).build());

        // The split pane is a two-column grid: both labels fill the first row, and the source and
        // target editors sit side by side below them.
        final Composite splitFilterArea = new Composite(container, SWT.NONE);
        splitFilterArea.setLayout(LayoutHelper.createGridLayout(2));
        Label sourceLabel2 = new Label(splitFilterArea, SWT.NONE);
        sourceLabel2.setText("Source filter criteria");
        Label targetLabel2 = new Label(splitFilterArea, SWT.NONE);
        targetLabel2.setText("Target filter criteria");
        sourceFilterEditor = new JsonEditor(splitFilterArea,
                                            OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                            JsonSyntax.JAVA_JSON,
                                            1030);
        sourceFilterEditor.setLayoutData(createFill().setGrab(true, true).build());
        targetFilterEditor = new JsonEditor(splitFilterArea,
                                            OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                            JsonSyntax.JAVA_JSON,
                                            1030);
        targetFilterEditor.setLayoutData(createFill().setGrab(true, true).build());

        // The listener is given the stack layout, both panes and their container, which are the
        // objects needed to switch panes when the checkbox changes.
        sameFilterButton.addSelectionListener(new SameFilterListener(this, containerLayout, singleFilterArea, splitFilterArea, container));
        // setSelection above fires no selection event, so the starting pane is chosen here from
        // the checkbox's initial state.
        containerLayout.topControl = sameFilterButton.getSelection() ? singleFilterArea : splitFilterArea;

        return area;
    }

    /**
     * Mirrors the filter tab, but for projections: one shared editor or separate source and target
     * editors in a stack.
     */
    private Composite createProjectionArea(Composite parent)
    {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(createLayout().setSpacing(5, 10).setExtendedMargins(5, 5, 5, 5).build());

        Composite projectionDescriptionArea = new Composite(area, SWT.NONE);
        projectionDescriptionArea.setLayout(LayoutHelper.createGridLayout(2));
        projectionDescriptionArea.setLayoutData(createFill().setGrab(true, false).build());
        Label descriptionLabel = new Label(projectionDescriptionArea, SWT.NONE);
        descriptionLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        descriptionLabel.setText("Enter the projection to limit the fields to compare:");
        WidgetUtils.addHelp(projectionDescriptionArea,
            "Enter the (source and target) JSON projection to limit fields from the source and target " +
            "collection to compare.\n\nUse the same JSON syntax you would use to specify the criteria " +
            "inside a db.collection.find(...) call.");

        sameProjectionButton = new Button(area, SWT.CHECK);
        sameProjectionButton.setText("&Use the same projection for source and target");
        sameProjectionButton.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        // Uses the same rule as the filter checkbox: the projections are compared with
        // Objects.equals, and two nulls count as equal.
        sameProjectionButton.setSelection(Objects.equals(options.getSourceSettings().getProjection(), options.getTargetSettings().getProjection()));

        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(createFill().setGrab(true, true).build());
        final StackLayout containerLayout = new StackLayout();
        container.setLayout(containerLayout);

        Composite singleProjectionArea = new Composite(container, SWT.NONE);
        singleProjectionArea.setLayout(LayoutHelper.createGridLayout(1));
        Label sourceLabel = new Label(singleProjectionArea, SWT.NONE);
        sourceLabel.setText("Projection");
        projectionEditor = new JsonEditor(singleProjectionArea,
                                          OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                          JsonSyntax.JAVA_JSON, 1030);
        projectionEditor.setLayoutData(createFill().setGrab(true, true).build());

        // Two-column split pane, laid out like the one on the filter tab.
        final Composite splitProjectionArea = new Composite(container, SWT.NONE);
        splitProjectionArea.setLayout(LayoutHelper.createGridLayout(2));
        Label sourceLabel2 = new Label(splitProjectionArea, SWT.NONE);
        sourceLabel2.setText("Source projection");
        Label targetLabel2 = new Label(splitProjectionArea, SWT.NONE);
        targetLabel2.setText("Target projection");
        sourceProjectionEditor = new JsonEditor(splitProjectionArea,
                                                OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                                JsonSyntax.JAVA_JSON, 1030);
        sourceProjectionEditor.setLayoutData(createFill().setGrab(true, true).build());
        targetProjectionEditor = new JsonEditor(splitProjectionArea,
                                                OperatingSystem.isMac() ? SWT.NULL : SWT.BORDER,
                                                JsonSyntax.JAVA_JSON, 1030);
        targetProjectionEditor.setLayoutData(createFill().setGrab(true, true).build());

        sameProjectionButton.addSelectionListener(new SameProjectionListener(this,
            containerLayout, singleProjectionArea, splitProjectionArea, container));
        // No event has fired yet, so the starting pane is set here from the checkbox state.
        containerLayout.topControl = sameProjectionButton.getSelection() ? singleProjectionArea : splitProjectionArea;

        return area;
    }

    private Composite createMatchArea(Composite parent)
    {
        Composite area = new Composite(parent, SWT.NONE);
        // Two columns: the match table goes in the first and its Add and Remove buttons in the
        // second. The other rows span both columns.
        area.setLayout(createLayout().setSpacing(5, 10).setExtendedMargins(5, 5, 5, 5).setColumns(2).build());

        final Composite matchDescriptionArea = new Composite(area, SWT.NONE);
        matchDescriptionArea.setLayout(LayoutHelper.createGridLayout(2));
        matchDescriptionArea.setLayoutData(createFill().setGrab(true, false).setSpan(2, 1).build());
        Label matchOnLabel = new Label(matchDescriptionArea, SWT.NONE);
        matchOnLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        matchOnLabel.setText("Enter fields that source and target documents need to match on:");
        WidgetUtils.addHelp(matchDescriptionArea,
            "The specified match fields will be used to determine which document from the source collection " +
            "should be compared to which document from the target collection.\n\nIt is highly recommended " +
            "to choose fields\n  1) that have only unique values, and\n  2) for which the collections " +
            "have an index.");

        // These two radios share the parent area and are the only radios in it, so checking one
        // unchecks the other.
        matchOnIdButton = new Button(area, SWT.RADIO);
        matchOnIdButton.setText("&Match on '_id'");
        matchOnIdButton.setLayoutData(createFill().setSpan(2, 1).build());

        final Button matchOnSelectedButton = new Button(area, SWT.RADIO);
        matchOnSelectedButton.setText("Match on &selected fields");
        matchOnSelectedButton.setLayoutData(createFill().setSpan(2, 1).build());

        // Only the text inside the <a> tag is clickable, and clicking it sends a selection event
        // to IgnoreIdLinkListener.
        Link linkConsiderIgnoringIds = new Link(area, SWT.PUSH);
        linkConsiderIgnoringIds.setText("When not matching on '_id', consider <a>omitting or ignoring</a> '_id' in the comparison");
        linkConsiderIgnoringIds.setLayoutData(createFill().setSpan(2, 1).setIndent(15, 0).build());
        linkConsiderIgnoringIds.addSelectionListener(new IgnoreIdLinkListener(this));
        final Button nullConsideredAsMissingFields = new Button(area, SWT.CHECK);
        nullConsideredAsMissingFields.setText("Treat fields with null values as missing fields");
        nullConsideredAsMissingFields.setLayoutData(createFill().setSpan(2, 1).setIndent(15, 0).build());
        // The listener is added before setSelection, and notifyListeners then sends it an
        // SWT.Selection event with no event data. setSelection alone fires nothing, so this is
        // what runs the listener once with the state loaded from options.
        nullConsideredAsMissingFields.addSelectionListener(new NullValuesListener(this, nullConsideredAsMissingFields));
        nullConsideredAsMissingFields.setSelection(options.isNullAsMissing());
        nullConsideredAsMissingFields.notifyListeners(SWT.Selection, null);

        // MatchOnIdListener gets the other radio and the null-as-missing checkbox, the controls
        // whose state is tied to the '_id' choice.
        matchOnIdButton.addSelectionListener(new MatchOnIdListener(this, matchOnSelectedButton, nullConsideredAsMissingFields));

        Composite matchFieldsTableArea = new Composite(area, SWT.NONE);
        matchFieldsTableArea.setLayoutData(createFill().setIndent(15, 0).setGrab(true, true).build());

        // JFace's TableColumnLayout expects the table to be the only child of its composite, so
        // the table gets its own wrapper, matchFieldsTableArea.
        matchTable = (Table) WidgetFactory.TABLE
            .create(matchFieldsTableArea);

        TableColumn matchFieldColumn = new TableColumn(matchTable, SWT.NONE);
        matchFieldColumn.setText("Match Field");

        TableColumnLayout tcl_compositeMatches = new TableColumnLayout();
        // A weight of 1 on the only column gives it the whole table width.
        tcl_compositeMatches.setColumnData(matchFieldColumn, new ColumnWeightData(1));
        matchFieldsTableArea.setLayout(tcl_compositeMatches);

        matchFieldsViewer = new DocumentTableViewer(matchTable);
        final TableViewerColumn matchFieldViewerColumn = new TableViewerColumn(matchFieldsViewer, matchFieldColumn);
        matchFieldViewerColumn.setLabelProvider(new MatchFieldLabelProvider(this));
        // sampleDocument may still be null at this point. A later setSampleDocument call updates
        // this support directly.
        matchFieldEditing = new FieldEditingSupport(matchFieldsViewer);
        matchFieldEditing.setSampleDocument(this.sampleDocument);
        matchFieldViewerColumn.setEditingSupport(matchFieldEditing);
        // The same focus cell manager is passed to TableViewerEditor.create below, so that cell
        // editing and vertical tabbing follow the focused cell.
        TableViewerFocusCellManager focusManager =
            new TableViewerFocusCellManager(matchFieldsViewer, new FocusStrategy(matchFieldsViewer));
        matchFieldsViewer.setFocusCellManager(focusManager);
        ColumnEditStrategy columnEditStrategy = new ColumnEditStrategy(matchFieldsViewer);
        // TableViewerEditor sets when a cell enters edit mode, through ColumnEditStrategy. The last
        // argument is a bit mask of ColumnViewerEditor feature flags.
        TableViewerEditor.create(matchFieldsViewer, focusManager, columnEditStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        // The content provider has to be set before setInput, because JFace viewers reject an
        // input when no content provider is set.
        matchFieldsViewer.setContentProvider(new MatchContentProvider(this));

        // The viewer's input is the matchFields list itself, so changes to that list appear after
        // a refresh.
        matchFieldsViewer.setInput(matchFields);

        matchTable.addMouseListener(new MatchTableMouseListener(this));

        // A Menu is attached to the table, and MatchMenuListener receives its shown and hidden
        // events. ContextMenuInstaller then adds a Remove entry that calls removeMatchField.
        Menu menu = new Menu(matchTable);
        matchTable.setMenu(menu);

        menu.addMenuListener(new MatchMenuListener(this, menu));

        ContextMenuBuilder hierarchicalContextMenu = new ContextMenuBuilder();
        hierarchicalContextMenu.addItem(MenuItemIds.GENERAL_REMOVE_ITEM).onSelect(this::removeMatchField);
        ContextMenuInstaller.install(matchTable, hierarchicalContextMenu);

        // The button column grabs only vertical space, so it stays as narrow as its buttons while
        // the table takes the width.
        Composite buttonComposite = new Composite(area, SWT.NONE);
        buttonComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(false, true).build());
        buttonComposite.setLayout(createFillLayout().setSpacing(5, 2).setMargins(0, 0).build());

        final Button btnAddMatch = new Button(buttonComposite, SWT.PUSH);
        btnAddMatch.setText("&Add");
        btnAddMatch.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
        btnAddMatch.setAlignment(SWT.CENTER);
        btnAddMatch.addSelectionListener(new AddMatchListener(this));

        final Button btnRemoveMatch = new Button(buttonComposite, SWT.PUSH);
        btnRemoveMatch.setText("R&emove");
        btnRemoveMatch.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
        btnRemoveMatch.setEnabled(false);
        btnRemoveMatch.setAlignment(SWT.CENTER);
        btnRemoveMatch.addSelectionListener(new RemoveMatchListener(this));

        // Spans both columns and is indented like the other match options.
        final Label performanceHintLabel = new Label(area, SWT.NONE);
        performanceHintLabel.setText("Hint: For better performance, it is recommended to use a single match field");
        performanceHintLabel.setLayoutData(createFill().setSpan(2, 1).setIndent(15, 0).build());

        // MatchSelectionListener is given the Remove button along with the dialog.
        matchTable.addSelectionListener(new MatchSelectionListener(this, btnRemoveMatch));

        // MatchModeListener receives the selected-fields radio and both buttons.
        matchOnSelectedButton.addSelectionListener(new MatchModeListener(this, matchOnSelectedButton, btnAddMatch, btnRemoveMatch));

        // Initial state comes from options. If isMatchOnId is true, the '_id' radio is checked and
        // Add, Remove, the table and the null checkbox are disabled. If it is false, the other
        // radio is checked and all four are enabled.
        boolean matchOnId = options.isMatchOnId();
        matchOnIdButton.setSelection(matchOnId);
        matchOnSelectedButton.setSelection(!matchOnId);
        btnAddMatch.setEnabled(matchOnSelectedButton.getSelection());
        btnRemoveMatch.setEnabled(matchOnSelectedButton.getSelection());
        matchTable.setEnabled(!matchOnId);
        nullConsideredAsMissingFields.setEnabled(!matchOnId);
        // setSelection fires no event, so setting the stored value again does not run the
        // null-values listener a second time.
        nullConsideredAsMissingFields.setSelection(options.isNullAsMissing());

        return area;
    }

    private Composite createCompareArea(Composite parent)
    {
        final Composite area = new Composite(parent, SWT.NONE);
        // Single-column grid. Each row below is a composite or a control stacked vertically.
        area.setLayout(createLayout().setSpacing(5, 5).setExtendedMargins(5, 5, 5, 5).build());

        Composite batchSizeComposite = new Composite(area, SWT.NONE);
        // Four-column row: the label, the batch size text, the "documents" label and the help.
        batchSizeComposite.setLayout(LayoutHelper.createGridLayout(4));
        batchSizeComposite.setLayoutData(createFill().setGrab(true, false).build());
        Label batchSizeLabel = new Label(batchSizeComposite, SWT.NONE);
        batchSizeLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        batchSizeLabel.setText("Compare documents in batches of");
        batchSizeText = (Text) WidgetFactory.TEXT.create(batchSizeComposite);
        batchSizeText
            .setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).setHint(75, SWT.DEFAULT).build());
        // Only digits are accepted, through DigitsVerifyListener. An empty or overflowing value
        // can still reach okPressed, where parseInt fails and the old batch size is kept.
        batchSizeText.setText(options.getBatchSize() + "");
        // The verify listener is added after the initial text is set, so the value loaded from
        // options is not passed through it.
        batchSizeText.addVerifyListener(new DigitsVerifyListener());
        final Label documentsLabel = new Label(batchSizeComposite, SWT.NONE);
        documentsLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        documentsLabel.setText("documents");
        WidgetUtils.addHelp(batchSizeComposite,
            "This specifies the number of documents that will be read in one batch into memory for comparison.\n\n" +
            "In general, the larger this number, the faster the comparison will proceed, but the more " +
            "memory is needed.\n\nIf this number becomes too large, the resulting match query that needs to " +
            "be run on the target server for each batch of source documents might also become too large " +
            "to fit into the maximum BSON size of 16MB per query.\n\n1000 is the default batch size.");

        Composite numberEquivalenceComposite = new Composite(area, SWT.NONE);
        numberEquivalenceComposite.setLayout(LayoutHelper.createGridLayout(2));
        numberEquivalenceComposite.setLayoutData(createFill().setGrab(true, false).setIndent(0, 5).build());
        numberEqualButton = new Button(numberEquivalenceComposite, SWT.CHECK);
        numberEqualButton.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        numberEqualButton.setText("Treat all Number types (Int32, Int64, Double) as equal");
        numberEqualButton.setSelection(options.isNumbersEqual());
        // NumberEqualListener reacts to later changes. The starting state of the fuzzy box is
        // settled just below.
        numberEqualButton.addSelectionListener(new NumberEqualListener(this));
        WidgetUtils.addHelp(numberEquivalenceComposite,
            "If left unchecked, NumberInt(5), NumberLong(5), and 5.0 will be considered different values " +
            "and and will show up as differences.\n\nIf checked, equal values in Int32, Int64 and Double fields will " +
            "be considered equal and not show up as differences.");

        Composite fuzzyFloatingPointComposite = new Composite(area, SWT.NONE);
        fuzzyFloatingPointComposite.setLayout(LayoutHelper.createGridLayout(3));
        fuzzyFloatingPointComposite.setLayoutData(createFill().setGrab(true, false).setIndent(0, 5).build());
        fuzzyFloatButton = new Button(fuzzyFloatingPointComposite, SWT.CHECK);
        fuzzyFloatButton.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        fuzzyFloatButton.setText("Fuzzy comparison of floating point (Double) numbers");
        // If numbers-equal starts checked, the fuzzy box is forced off and disabled whatever
        // options holds; otherwise the stored fuzzy flag is shown. For example, with numbers-equal
        // on and fuzzy stored as true, the box shows off, and okPressed saves false because the
        // box is disabled.
        if (numberEqualButton.getSelection())
        {
            fuzzyFloatButton.setSelection(false);
            fuzzyFloatButton.setEnabled(false);
        }
        else
        {
            fuzzyFloatButton.setSelection(options.isFuzzyDoubles());
        }
        WidgetUtils.addHelp(fuzzyFloatingPointComposite,
            "If left unchecked, floating point numbers will be compared exactly so that for instance " +
            "1.0 equals only to 1.0.\n\nIf checked, the comparison will be fuzzy and tolerate minor " +
            "differences, allowing a *relative* difference between the values to be up to 10^-6. So for " +
            "instance 1.0 will be considered equal to 1.000001 and likewise 1000000.0 to 1000001.0");

        final Composite compareFieldsDescriptionArea = new Composite(area, SWT.NONE);
        compareFieldsDescriptionArea.setLayout(LayoutHelper.createGridLayout(2));
        compareFieldsDescriptionArea.setLayoutData(createFill().setGrab(true, false).setIndent(0, 5).build());
        final Label compareFieldsLabel = new Label(compareFieldsDescriptionArea, SWT.NONE);
        compareFieldsLabel.setLayoutData(createFill().setAlignment(SWT.LEFT, SWT.CENTER).build());
        compareFieldsLabel.setText("Compare the following fields:");
        WidgetUtils.addHelp(compareFieldsDescriptionArea,
            "For each source document, the specified compare fields will be compared to their respective " +
            "namesakes in the matched target document to determine how these matching documents differ.\n\n" +
            "You can also choose 'Compare all fields'. In that (default) case, each field of a source document " +
            "will be compared with its namesake in the matched target document.");

        // The three scope radios share the parent area, so SWT keeps only one of them checked.
        compareAllButton = new Button(area, SWT.RADIO);
        compareAllButton.setText("&Compare all fields");
        compareAllButton.setLayoutData(createFill().setIndent(5, 0).build());

        // A filler label with zero height hint that takes a row of its own between the first two
        // scope radios.
        new Label(area, SWT.NONE).setLayoutData(createFill().setGrab(false, false).setHint(SWT.DEFAULT, 0).build());

        compareSpecifiedButton = new Button(area, SWT.RADIO);
        compareSpecifiedButton.setText("C&ompare specified fields only");
        compareSpecifiedButton.setLayoutData(createFill().setIndent(5, 0).build());

        // Starts collapsed: no grab and a 0 by 0 size hint give it no room, and it is also hidden.
        // showSpecificFieldsPanel swaps in filling layout data when this scope is chosen.
        final Composite compareSpecifiedFieldsTableArea = new Composite(area, SWT.NONE);
        compareSpecifiedFieldsTableArea.setLayoutData(createFill()
            .setAlignment(SWT.LEFT, SWT.TOP)
            .setGrab(false, false)
            .setHint(0, 0).build());
        compareSpecifiedFieldsTableArea.setLayout(LayoutHelper.createGridLayout(2));
        compareSpecifiedFieldsTableArea.setVisible(false);

        // buildCompareTable creates compareTable, so it must run before the selection listener is
        // added to compareTable further down.
        buildCompareTable(compareSpecifiedFieldsTableArea);

        // The buttons go in the second column of the two-column table area, beside the table's
        // wrapper.
        Composite specificFieldButtonComposite = new Composite(compareSpecifiedFieldsTableArea, SWT.NONE);
        specificFieldButtonComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(false, true).build());
        specificFieldButtonComposite.setLayout(createFillLayout().setSpacing(5, 2).setMargins(0, 0).build());

        Button btnAddComparison = new Button(specificFieldButtonComposite, SWT.PUSH);
        btnAddComparison.setText("&Add");
        btnAddComparison.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false).build());
        btnAddComparison.setAlignment(SWT.CENTER);
        btnAddComparison.addSelectionListener(new AddCompareListener(this));

        final Button btnRemoveComparison = new Button(specificFieldButtonComposite, SWT.PUSH);
        btnRemoveComparison.setText("R&emove");
        btnRemoveComparison.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false).build());
        btnRemoveComparison.setAlignment(SWT.CENTER);
        btnRemoveComparison.setEnabled(false);
        btnRemoveComparison.addSelectionListener(new RemoveCompareListener(this));

        // CompareSelectionListener is given the Remove button of this table.
        compareTable.addSelectionListener(new CompareSelectionListener(this, btnRemoveComparison));

        compareExceptIgnoredButton = new Button(area, SWT.RADIO);
        compareExceptIgnoredButton.setText("Compar&e all fields except specified ignored fields");
        compareExceptIgnoredButton.setLayoutData(createFill().setIndent(5, 0).build());

        // Collapsed the same way, with a 0 by 0 hint and no grab. showIgnoredFieldsPanel expands
        // it.
        final Composite compareIgnoredFieldsTableArea = new Composite(area, SWT.NONE);
        compareIgnoredFieldsTableArea.setLayout(LayoutHelper.createGridLayout(2));
        compareIgnoredFieldsTableArea.setLayoutData(createFill()
            .setAlignment(SWT.LEFT, SWT.TOP)
            .setGrab(false, false)
            .setHint(0, 0).build());

        // Creates ignoredTable, which the selection listener below depends on.
        buildIgnoredTable(compareIgnoredFieldsTableArea);

        Composite ignoredFieldsButtonComposite = new Composite(compareIgnoredFieldsTableArea, SWT.NONE);
        ignoredFieldsButtonComposite.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(false, true).build());
        ignoredFieldsButtonComposite.setLayout(createFillLayout().setSpacing(5, 2).setMargins(0, 0).build());

        final Button btnAddIgnored = new Button(ignoredFieldsButtonComposite, SWT.PUSH);
        btnAddIgnored.setText("&Add");
        btnAddIgnored.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false).build());
        btnAddIgnored.setAlignment(SWT.CENTER);
        btnAddIgnored.addSelectionListener(new AddIgnoredListener(this));

        final Button btnRemoveIgnored = new Button(ignoredFieldsButtonComposite, SWT.PUSH);
        btnRemoveIgnored.setText("R&emove");
        btnRemoveIgnored.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false).build());
        btnRemoveIgnored.setAlignment(SWT.CENTER);
        btnRemoveIgnored.setEnabled(false);
        btnRemoveIgnored.addSelectionListener(new RemoveIgnoredListener(this));

        ignoredTable.addSelectionListener(new IgnoredSelectionListener(this, btnRemoveIgnored));

        // The radios are set from the stored scope. If the scope matches none of the three, no
        // radio is checked, and okPressed then leaves the scope unchanged.
        compareAllButton.setSelection(options.getCompareScope() == CompareScope.ALL_FIELDS);
        compareSpecifiedButton.setSelection(options.getCompareScope() == CompareScope.SPECIFIC_FIELDS);
        compareExceptIgnoredButton.setSelection(options.getCompareScope() == CompareScope.IGNORE_FIELDS);

        // Each scope listener gets the compare area and both table areas, the same arguments the
        // two show methods take.
        compareAllButton.addSelectionListener(new CompareAllListener(this,
            compareSpecifiedFieldsTableArea, compareIgnoredFieldsTableArea, area));

        compareSpecifiedButton.addSelectionListener(new SpecificFieldsListener(this,
           area, compareSpecifiedFieldsTableArea, compareIgnoredFieldsTableArea));

        compareExceptIgnoredButton.addSelectionListener(new IgnoredFieldsListener(this,
            area, compareSpecifiedFieldsTableArea, compareIgnoredFieldsTableArea));

        // The setSelection calls fired no events, so the panel for the stored scope is opened
        // here. ALL_FIELDS leaves both table areas collapsed.
        if (compareSpecifiedButton.getSelection())
        {
            showSpecificFieldsPanel(area, compareSpecifiedFieldsTableArea, compareIgnoredFieldsTableArea);
        }
        else if (compareExceptIgnoredButton.getSelection())
        {
            showIgnoredFieldsPanel(area, compareSpecifiedFieldsTableArea, compareIgnoredFieldsTableArea);
        }

        return area;
    }

    /**
     * Builds the two-column viewer over compareFields: the field path, and a Match on value with
     * its own editing support.
     */
    private void buildCompareTable(Composite parent)
    {
        // Wrapper composite, because TableColumnLayout wants the table as its only child.
        Composite cFields = new Composite(parent, SWT.NONE);
        cFields.setLayoutData(createFill().setGrab(true, true).setIndent(15, 0).build());

        compareTable = (Table) WidgetFactory.TABLE
            .create(cFields);

        TableColumn newCompareColumn = new TableColumn(compareTable, SWT.NONE);
        newCompareColumn.setText("Compare Field");

        TableColumn newMatchColumn = new TableColumn(compareTable, SWT.NONE);
        newMatchColumn.setText("Match on");

        TableColumnLayout tcl_cFields = new TableColumnLayout();
        // Weights 5 and 2 split the width 5:2. In a 700-pixel table, the compare column gets 500
        // and the match column 200.
        tcl_cFields.setColumnData(newCompareColumn, new ColumnWeightData(5));
        tcl_cFields.setColumnData(newMatchColumn, new ColumnWeightData(2));
        cFields.setLayout(tcl_cFields);

        compareFieldsViewer = new DocumentTableViewer(compareTable);

        final TableViewerColumn compareColumn = new TableViewerColumn(compareFieldsViewer, newCompareColumn);
        final TableViewerColumn matchColumn = new TableViewerColumn(compareFieldsViewer, newMatchColumn);

        compareColumn.setLabelProvider(new CompareFieldLabelProvider(this));

        matchColumn.setLabelProvider(new CompareMatchLabelProvider(this));

        // The field is assigned here, which is why setSampleDocument must null-check it when it is
        // called before the dialog area exists.
        compareFieldEditing = new FieldEditingSupport(compareFieldsViewer);
        compareFieldEditing.setSampleDocument(sampleDocument);
        compareColumn.setEditingSupport(compareFieldEditing);
        // The Match on column is edited through ValueEditingSupport, not through the field-path
        // editor.
        matchColumn.setEditingSupport(new ValueEditingSupport(compareFieldsViewer));

        TableViewerFocusCellManager focusManager =
            new TableViewerFocusCellManager(compareFieldsViewer, new FocusStrategy(compareFieldsViewer));
        compareFieldsViewer.setFocusCellManager(focusManager);
        ColumnEditStrategy columnEditStrategy = new ColumnEditStrategy(compareFieldsViewer);
        TableViewerEditor.create(compareFieldsViewer, focusManager, columnEditStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        // The content provider is set before the input, as JFace requires.
        compareFieldsViewer.setContentProvider(new CompareContentProvider(this));

        compareFieldsViewer.setInput(compareFields);

        compareTable.addMouseListener(new CompareTableMouseListener(this));

        Menu menu2 = new Menu(compareTable);
        compareTable.setMenu(menu2);

        menu2.addMenuListener(new CompareMenuListener(this, menu2));

        // The Remove entry calls removeCompareField. It is installed on the composite passed to
        // this method.
        ContextMenuBuilder hierarchicalContextMenu = new ContextMenuBuilder();
        hierarchicalContextMenu.addItem(MenuItemIds.GENERAL_REMOVE_ITEM).onSelect(this::removeCompareField);
        ContextMenuInstaller.install(parent, hierarchicalContextMenu);
    }

    /**
     * Same structure as buildCompareTable, but over ignoredFields and with its own viewer, editing
     * support and menu.
     */
    private void buildIgnoredTable(Composite compareIgnoredFieldsTableArea)
    {
        Composite ignoredField = new Composite(compareIgnoredFieldsTableArea, SWT.NONE);
        ignoredField.setLayoutData(createFill().setGrab(true, true).setIndent(15, 0).build());

        ignoredTable = (Table) WidgetFactory.TABLE
            .create(ignoredField);

        TableColumn newCompareColumn = new TableColumn(ignoredTable, SWT.NONE);
        newCompareColumn.setText("Ignored Field");

        TableColumn newMatchColumn = new TableColumn(ignoredTable, SWT.NONE);
        newMatchColumn.setText("Match on");

        TableColumnLayout tcl_cFields = new TableColumnLayout();
        // The same 5:2 column split as the compare table.
        tcl_cFields.setColumnData(newCompareColumn, new ColumnWeightData(5));
        tcl_cFields.setColumnData(newMatchColumn, new ColumnWeightData(2));
        ignoredField.setLayout(tcl_cFields);

        ignoredFieldsViewer = new DocumentTableViewer(ignoredTable);

        final TableViewerColumn compareColumn = new TableViewerColumn(ignoredFieldsViewer, newCompareColumn);
        final TableViewerColumn matchColumn = new TableViewerColumn(ignoredFieldsViewer, newMatchColumn);

        compareColumn.setLabelProvider(new IgnoredFieldLabelProvider(this));

        matchColumn.setLabelProvider(new IgnoredMatchLabelProvider(this));

        // Assigned here; setSampleDocument null-checks it for calls made before the table exists.
        ignoredFieldEditing = new FieldEditingSupport(ignoredFieldsViewer);
        ignoredFieldEditing.setSampleDocument(sampleDocument);
        compareColumn.setEditingSupport(ignoredFieldEditing);
        matchColumn.setEditingSupport(new ValueEditingSupport(ignoredFieldsViewer));

        TableViewerFocusCellManager focusManager =
            new TableViewerFocusCellManager(ignoredFieldsViewer, new FocusStrategy(ignoredFieldsViewer));

        ignoredFieldsViewer.setFocusCellManager(focusManager);
        ColumnEditStrategy columnEditStrategy = new ColumnEditStrategy(ignoredFieldsViewer);
        TableViewerEditor.create(ignoredFieldsViewer, focusManager, columnEditStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        ignoredFieldsViewer.setContentProvider(new IgnoredContentProvider(this));

        // Content provider first, then the ignoredFields list as input.
        ignoredFieldsViewer.setInput(ignoredFields);

        ignoredTable.addMouseListener(new IgnoredTableMouseListener(this));

        Menu menu2 = new Menu(ignoredTable);
        ignoredTable.setMenu(menu2);

        menu2.addMenuListener(new IgnoredMenuListener(this, menu2));

        ContextMenuBuilder hierarchicalContextMenu = new ContextMenuBuilder();
        // The Remove entry calls removeIgnoredField and is installed on the table itself.
        hierarchicalContextMenu.addItem(MenuItemIds.GENERAL_REMOVE_ITEM).onSelect(this::removeIgnoredField);
        ContextMenuInstaller.install(ignoredTable, hierarchicalContextMenu);
    }

    /**
     * Gives the specified-fields area filling layout data and shows it, and collapses and hides
     * the ignored-fields area.
     */
    final void showSpecificFieldsPanel(Composite compositeCompare,
                                       Composite compareSpecifiedFields_compositeTable,
                                       Composite compareIgnoredFields_compositeTable)
    {
        compareSpecifiedFields_compositeTable.setLayoutData(createFill().setGrab(true, true).build());
        compareSpecifiedFields_compositeTable.setVisible(true);

        compareIgnoredFields_compositeTable.setLayoutData(createFill()
            .setAlignment(SWT.LEFT, SWT.TOP)
            .setGrab(false, false)
            .setHint(0, 0).build());
        compareIgnoredFields_compositeTable.setVisible(false);

        // Changed layout data has no effect until the composite is laid out again. The arguments
        // true, true flush cached sizes and lay out every descendant.
        compositeCompare.layout(true, true);
    }

    /**
     * Mirror of showSpecificFieldsPanel: the ignored-fields area expands and the specified-fields
     * area collapses.
     */
    final void showIgnoredFieldsPanel(Composite compositeCompare,
                                      Composite specificFieldsCompositeTable,
                                      Composite ignoredFieldsCompositeTable)
    {
        ignoredFieldsCompositeTable.setLayoutData(createFill().setGrab(true, true).build());
        ignoredFieldsCompositeTable.setVisible(true);

        specificFieldsCompositeTable.setLayoutData(createFill()
            .setAlignment(SWT.LEFT, SWT.TOP)
            .setGrab(false, false)
            .setHint(0, 0).build());
        specificFieldsCompositeTable.setVisible(false);

        compositeCompare.layout(true, true);
    }

    final void addMatchField()
    {
        // Focus moves to the table first. The list changes then run through asyncExec, so they
        // happen after the events already queued, including those from this focus change, have
        // been handled.
        matchTable.forceFocus();

        getShell().getDisplay().asyncExec(() -> {
            // Blank entries are dropped before a new one is added, so repeated Add clicks leave
            // only one blank row. With entries "a" and a blank, Add yields "a" plus one new blank.
            removeEmptyItems(matchFields);
            // Match entries start with path type N_A, while new compare and ignored entries start
            // as ABSOLUTE_PATH.
            final FieldEntry newMatchField = new FieldEntry("", FieldPathType.N_A);
            matchFields.addField(newMatchField);
            // Refreshing first gives the viewer an item for the new entry before it is selected
            // and edited.
            matchFieldsViewer.refresh(true);
            matchFieldsViewer.setSelection(new StructuredSelection(""), true);
            // Opens the cell editor in column 0 on the new entry, so the user can type its name at
            // once.
            matchFieldsViewer.editElement(newMatchField, 0);
        });
    }

    /**
     * Removes the data of every selected row from matchFields and then refreshes. Nothing happens
     * if the selection is empty or if the first selected row's data is not a FieldEntry; only the
     * first row is checked.
     */
    final void removeMatchField()
    {
        TableItem[] selection = matchFieldsViewer.getTable().getSelection();
        if (selection == null || selection.length == 0 || !(selection[0].getData() instanceof FieldEntry))
        {
            return;
        }

        for (final TableItem tableItem : selection)
        {
            matchFields.removeField(tableItem.getData());
        }

        matchFieldsViewer.refresh(true);
    }

    /**
     * Same steps as addMatchField, for compareFields, with new entries typed ABSOLUTE_PATH.
     */
    final void addCompareField()
    {
        compareTable.forceFocus();

        getShell().getDisplay().asyncExec(() -> {
            removeEmptyItems(compareFields);
            final FieldEntry newCompareField = new FieldEntry("", FieldPathType.ABSOLUTE_PATH);
            compareFields.addField(newCompareField);
            compareFieldsViewer.refresh(true);
            compareFieldsViewer.setSelection(new StructuredSelection(""), true);
            compareFieldsViewer.editElement(newCompareField, 0);
        });
    }

    /**
     * Same rules as removeMatchField, applied to compareFields.
     */
    final void removeCompareField()
    {
        TableItem[] selection = compareFieldsViewer.getTable().getSelection();
        if (selection == null || selection.length == 0 || !(selection[0].getData() instanceof FieldEntry))
        {
            return;
        }

        for (final TableItem tableItem : selection)
        {
            compareFields.removeField(tableItem.getData());
        }

        compareFieldsViewer.refresh(true);
    }

    /**
     * Same steps as addMatchField, for ignoredFields, with new entries typed ABSOLUTE_PATH.
     */
    final void addIgnoredField()
    {
        ignoredTable.forceFocus();

        getShell().getDisplay().asyncExec(() -> {
            removeEmptyItems(ignoredFields);
            final FieldEntry newIgnoredField = new FieldEntry("", FieldPathType.ABSOLUTE_PATH);
            ignoredFields.addField(newIgnoredField);
            ignoredFieldsViewer.refresh(true);
            ignoredFieldsViewer.setSelection(new StructuredSelection(""), true);
            ignoredFieldsViewer.editElement(newIgnoredField, 0);
        });
    }

    /**
     * Same rules as removeMatchField, applied to ignoredFields.
     */
    final void removeIgnoredField()
    {
        TableItem[] selection = ignoredFieldsViewer.getTable().getSelection();
        if (selection == null || selection.length == 0 || !(selection[0].getData() instanceof FieldEntry))
        {
            return;
        }

        for (final TableItem tableItem : selection)
        {
            ignoredFields.removeField(tableItem.getData());
        }
        ignoredFieldsViewer.refresh(true);
    }

    /**
     * Uses headers and editors created in createDialogArea, so it must run after that method.
     */
    @Override
    protected void loadValues()
    {
        CollectionSettings sourceSettings = options.getSourceSettings();
        // Each collection is wrapped in a new Connection and bound into its header with the
        // database and collection names from options. Optional.empty() is passed as the last
        // argument.
        Connection sourceConnection = new Connection(sourceCollection);
        CollectionTreeBinder.bind(this.sourceHeader, sourceConnection,
                                                sourceSettings.getDatabaseName(), sourceSettings.getCollectionName(), TreeNodeKind.COLLECTION,
                                                Optional.empty());
        CollectionSettings targetSettings = options.getTargetSettings();
        Connection targetConnection = new Connection(targetCollection);
        CollectionTreeBinder.bind(this.targetHeader, targetConnection,
                                                targetSettings.getDatabaseName(), targetSettings.getCollectionName(), TreeNodeKind.COLLECTION,
                                                Optional.empty());
        // The single filter editor and the source filter editor both start with the source filter,
        // so whichever pane the checkbox shows begins with that text. The target editor gets the
        // target filter, and the projection editors follow the same rule.
        filterEditor.setText(sourceSettings.getFilter());
        sourceFilterEditor.setText(sourceSettings.getFilter());
        targetFilterEditor.setText(targetSettings.getFilter());
        projectionEditor.setText(sourceSettings.getProjection());
        sourceProjectionEditor.setText(sourceSettings.getProjection());
        targetProjectionEditor.setText(targetSettings.getProjection());
        // Lays the panel out again after the headers have been bound and the editors filled.
        optionsPanel.layout();
    }

    /**
     * Removes null entries and entries whose name is null or "" from the list, in place, keeping
     * the order of the rest.
     */
    private static void removeEmptyItems(final FieldEntryList theFields)
    {
        // The index advances only in the keep branch, because removeFieldAt shifts later entries
        // down, and size() is read again on each pass. For null, "" and "a": the null goes at
        // index 0, then "" at index 0, then "a" is kept and the index becomes 1, ending the loop.
        for (int i=0;i < theFields.size();)
        {
            FieldEntry theField = theFields.getField(i);

            if (theField == null)
            {
                theFields.removeFieldAt(i);
            }
            else if (Strings.isNullOrEmpty(theField.fieldName))
            {
                theFields.removeFieldAt(i);
            }
            else
            {
                i++;            // entry kept; move on to the next one
            }
        }
    }

    /**
     * Closes the dialog only through the base okPressed at the end of the runnable. Any failed
     * check returns early, leaving the dialog open and options unchanged.
     */
    @Override
    protected void okPressed()
    {
        // on the Mac, cycle the focus through the tables before applying
        if (OperatingSystem.isMac())
        {
            matchTable.forceFocus();
            compareTable.forceFocus();
            ignoredTable.forceFocus();
        }

        // Everything below runs later, through asyncExec. A return inside the runnable just ends
        // it, and the dialog stays open.
        getShell().getDisplay().asyncExec(() -> {
            // first remove all empty entries in match and compare field tables
            removeEmptyItems(matchFields);
            // The empty-list checks further down see these stripped lists. A match list holding
            // only a blank entry becomes empty and fails.
            removeEmptyItems(compareFields);
            removeEmptyItems(ignoredFields);

            // now check JSON well-formedness
            if (sameFilterButton.getSelection())
            {
                try
                {
                    // Only the editors of the mode on display are parsed. In same-filter mode, the
                    // split editors are not checked at all.
                    jsonParser.parse(filterEditor.getText(), false);
                }
                catch (JsonParseException2 e)
                {
                    // The message gives the parser's text with line and column.
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Filter query contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    // Tab 2 is Filter. The zero-length selection at the error offset puts the
                    // caret where parsing failed.
                    tabFolder.setSelection(2);
                    filterEditor.select(e.getOffset(), e.getOffset());
                    filterEditor.setFocus();
                    return;
                }
            }
            else
            {
                try
                {
                    // The source filter is checked first. An error there returns before the target
                    // filter is parsed.
                    jsonParser.parse(sourceFilterEditor.getText(), false);
                }
                catch (JsonParseException2 e)
                {
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Source filter query contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    tabFolder.setSelection(2);
                    sourceFilterEditor.select(e.getOffset(), e.getOffset());
                    sourceFilterEditor.setFocus();
                    return;
                }
                try
                {
                    jsonParser.parse(targetFilterEditor.getText(), false);
                }
                catch (JsonParseException2 e)
                {
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Target filter query contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    tabFolder.setSelection(2);
                    targetFilterEditor.select(e.getOffset(), e.getOffset());
                    targetFilterEditor.setFocus();
                    return;
                }
            }
            if (sameProjectionButton.getSelection())
            {
                try
                {
                    DocumentRoot json = jsonParser.parse(projectionEditor.getText(), false);
                    // validateProjection returns false when the user declines the _id warning. The
                    // caret then goes to the start of the editor and the dialog stays open.
                    if (!validateProjection(json))
                    {
                        // Tab 3 is Projection.
                        tabFolder.setSelection(3);
                        projectionEditor.select(0, 0);
                        projectionEditor.setFocus();
                        return;
                    }
                }
                catch (JsonParseException2 e)
                {
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Projection contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    tabFolder.setSelection(3);
                    projectionEditor.select(e.getOffset(), e.getOffset());
                    projectionEditor.setFocus();
                    return;
                }
            }
            else
            {
                try
                {
                    DocumentRoot json = jsonParser.parse(sourceProjectionEditor.getText(), false);
                    // Each side's projection gets its own _id check, so declining for the source
                    // stops before the target is parsed.
                    if (!validateProjection(json))
                    {
                        tabFolder.setSelection(3);
                        sourceProjectionEditor.select(0, 0);
                        sourceProjectionEditor.setFocus();
                        return;
                    }
                }
                catch (JsonParseException2 e)
                {
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Source projection contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    tabFolder.setSelection(3);
                    sourceProjectionEditor.select(e.getOffset(), e.getOffset());
                    sourceProjectionEditor.setFocus();
                    return;
                }
                try
                {
                    DocumentRoot json = jsonParser.parse(targetProjectionEditor.getText(), false);
                    if (!validateProjection(json))
                    {
                        tabFolder.setSelection(3);
                        targetProjectionEditor.select(0, 0);
                        targetProjectionEditor.setFocus();
                        return;
                    }
                }
                catch (JsonParseException2 e)
                {
                    MessageBoxes.showError(getShell(), "JSON Validation",
                        "Target projection contains invalid JSON:\n\n" +
                            e.getMessage() + " at line " + e.getLine() +
                            ", col " + e.getColumn());
                    tabFolder.setSelection(3);
                    targetProjectionEditor.select(e.getOffset(), e.getOffset());
                    targetProjectionEditor.setFocus();
                    return;
                }
            }

            // Checked only when matching on selected fields. When matching on '_id', an empty list
            // is allowed.
            if (!matchOnIdButton.getSelection() && matchFields.isEmpty())
            {
                MessageBoxes.showError(getShell(), "Match Fields",
                                "Please fill out empty match fields.");
                // Tab 0 is Match On.
                tabFolder.setSelection(0);
                return;
            }

            // now check for possible empty compare/ignored fields
            if (compareAllButton.getSelection())
            {
                // ALL_FIELDS needs no list check. The compare and ignored lists are still saved
                // below.
                options.setCompareScope(CompareScope.ALL_FIELDS);
            }
            else if (compareSpecifiedButton.getSelection())
            {
                // The list is checked after blank removal, so only blanks here counts as empty.
                if (compareFields.isEmpty())
                {
                    MessageBoxes.showError(getShell(), "Comparison Fields",
                                    "Please fill out empty comparison fields.");
                    // Tab 1 is Compare, which holds both the compare and ignored field tables.
                    tabFolder.setSelection(1);
                    return;
                }

                options.setCompareScope(CompareScope.SPECIFIC_FIELDS);
            }
            else if (compareExceptIgnoredButton.getSelection())
            {
                if (ignoredFields.isEmpty())
                {
                    MessageBoxes.showError(getShell(), "Ignored Fields",
                                    "Please fill out empty ignored fields.");
                    tabFolder.setSelection(1);
                    return;
                }

                options.setCompareScope(CompareScope.IGNORE_FIELDS);
            }

            // Every check has passed, so the rest of the options are written.
            options.setMatchOnId(matchOnIdButton.getSelection());

            // Passes the working lists, already stripped of blank entries.
            options.setMatchFields(matchFields);

            options.setCompareFields(compareFields);
            options.setIgnoredFields(ignoredFields);

            // In same-filter mode the single editor's text goes to both sides, and the split
            // editors' text is not saved.
            if (sameFilterButton.getSelection())
            {
                options.getSourceSettings().setFilter(filterEditor.getText());
                options.getTargetSettings().setFilter(filterEditor.getText());
            }
            else
            {
                options.getSourceSettings().setFilter(sourceFilterEditor.getText());
                options.getTargetSettings().setFilter(targetFilterEditor.getText());
            }

            // Same rule for projections: the shared editor feeds both sides, otherwise each side's
            // own editor.
            if (sameProjectionButton.getSelection())
            {
                options.getSourceSettings().setProjection(projectionEditor.getText());
                options.getTargetSettings().setProjection(projectionEditor.getText());
            }
            else
            {
                options.getSourceSettings().setProjection(sourceProjectionEditor.getText());
                options.getTargetSettings().setProjection(targetProjectionEditor.getText());
            }

            try
            {
                // Any digit string that fits an int is handed to setBatchSize as it is; this code
                // does no range check, so "0" reaches the options too.
                options.setBatchSize(Integer.parseInt(batchSizeText.getText()));
            }
            catch (NumberFormatException e)
            {
                // keep the previous batch size
            }

            options.setNumbersEqual(numberEqualButton.getSelection());
            // A box that is checked but disabled saves false. This happens when numbers-equal was
            // on as the dialog opened.
            options.setFuzzyDoubles(fuzzyFloatButton.getEnabled() && fuzzyFloatButton.getSelection());
            // A fixed tolerance of 0.000001, the relative 10^-6 described in the fuzzy help text.
            // It is written even when fuzzy comparison is off.
            options.setFuzzyTolerance(0.000001);

            // Calls the okPressed that this class overrides, so the dialog closes with OK. This is
            // reached only when no check returned early.
            ComparisonConfigDialog.super.okPressed();
        });
    }

    /**
     * Returns true unless the projection sets _id to zero. In that case the user's answer to the
     * confirmation decides, and "Proceed anyway" returns true.
     */
    private boolean validateProjection(DocumentRoot projection)
    {
        // if a projection excludes _id, warn before accepting
        DocumentNode id = projection.getField("_id");
        if (id != null)
        {
            Object value = id.getValue();
            // equals compares against a boxed Integer 0 and a Double 0.0, so {_id: 0} and {_id:
            // 0.0} raise the warning. {_id: 1} or a projection without _id returns true straight
            // away.
            if (value.equals(0) || value.equals(0.0))
            {
                return MessageBoxes.confirm(getShell(),
                    "Projection", "Your projection criteria is excluding the _id field.\n\n" +
                         "This will make it impossible to display and synchronize differing documents.\n\n" +
                         "Do you want to proceed anyway?", "Proceed anyway");
            }
        }

        return true;
    }

    /**
     * Stores the document and forwards it to whichever field editing supports already exist.
     * Supports created later pick up the stored value when their tables are built, so this may be
     * called before or after the dialog area is created.
     */
    public void setSampleDocument(DocumentRoot sampleDocument)
    {
        this.sampleDocument = sampleDocument;

        if (matchFieldEditing != null)
        {
            matchFieldEditing.setSampleDocument(sampleDocument);
        }

        if (compareFieldEditing != null)
        {
            compareFieldEditing.setSampleDocument(sampleDocument);
        }

        if (ignoredFieldEditing != null)
        {
            ignoredFieldEditing.setSampleDocument(sampleDocument);
        }
    }
}
