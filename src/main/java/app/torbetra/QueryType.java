/*
 * Shows a source and a target collection, runs a background comparison of them, and presents the
 * outcome as a checkbox tree. The tree has three groups whose documents expand into field lines.
 * runComparison stamps each run with an Instant, and showResult accepts only the result carrying
 * the latest stamp. Ticks are held as the set of unticked document lines, so every document of a
 * new result starts ticked. chosen() turns ticked lines back into the result's KeyEntry changes by
 * index. openSync hands these to MongoAppController, and differences() builds the export rows.
 */
package app.torbetra;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

import app.compare.ui.ComparisonConfigDialog;
import app.export.dialog.ExportDialog;
import app.export.dialog.ExportSettings;
import app.utils.BundleInfo;
import t3.app.torbetra.model.CollectionNode;
import t3.app.torbetra.model.KeyEntry;
import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntryList;
import t3.eldanex.gui.AppWindow;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.theming.Theme;
import t3.utils.json.DocumentConverter;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import utils.document.MatchMode;

/**
 * The data compare tab: a source and a target collection, compared in the background; the
 * documents only in the source, only in the target and differing are shown field by field, and
 * the ticked ones can be synchronized into the target.
 */
public class QueryType extends TabContentComposite {
    /**
     * Comparison settings; getState saves them, and the options dialog and the comparator are
     * given them.
     */
    ComparisonOptions options;
    /**
     * The open connections as of the last refreshOnFocus.
     */
    List<Connection> connections = List.of();
    /**
     * Exactly two nodes, source first; side() depends on this order.
     */
    private final List<CollectionNode> elements = new ArrayList<>();
    final NodeViewer viewer;
    /**
     * Refilled by refreshOnFocus with the table's items after each refresh.
     */
    final List<TableItem> itemList = new ArrayList<>();
    final Color highlightColor;
    final CheckboxTreeViewer diffViewer;
    final Tree treeViewer;
    /**
     * Hands each finished comparison to showResult.
     */
    final CollectionComparator comparator = new CollectionComparator(this::showResult);
    private final Label status;
    /**
     * Shows the start panel until the first accepted result, then the tree.
     */
    private final StackLayout resultsLayout = new StackLayout();
    /**
     * Document lines the user has unticked, compared by identity; any document line not in it
     * counts as ticked.
     */
    private final Set<DiffLine> unchecked = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * All document lines of the current result, compared by identity; lets the check provider tell
     * document lines from field lines.
     */
    private final Set<DiffLine> documents = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The three group lines of the current result. They are kept so the viewer, the check provider
     * and chosen() all use the very same objects, since getLines builds new group lines on every
     * call.
     */
    private List<DiffLine> groups = List.of();
    /**
     * Null until the first accepted result; export and synchronize then report nothing to do.
     */
    ComparisonResult result;
    /**
     * Stamp of the latest run; results carrying another stamp are dropped.
     */
    private Instant runId;

    public QueryType(ComparisonTabConfig config, ParamBundle params) {
        super((Composite) params.get("parent"), SWT.NONE);
        // The legend colours are set up once and shared; the tree's backgrounds use them.
        if (MatchMode.differingColour == null) {
            MatchMode.initColours();
        }
        options = TorbeTraSettings.fromSettings(config).getOptions();
        elements.add(new CollectionNode(options.getSourceSettings()));
        elements.add(new CollectionNode(options.getTargetSettings()));
        // Falls back to the system black when the theme gives no "text" colour.
        highlightColor = Theme.getColor("text", getDisplay().getSystemColor(SWT.COLOR_BLACK));
        setLayout(new GridLayout(1, false));

        Composite bar = new Composite(this, SWT.NONE);
        // Six columns: five buttons and the status label, which takes the spare width.
        bar.setLayout(new GridLayout(6, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button(bar, "Compare").addSelectionListener(new ParentSelectionListener(this));
        button(bar, "Options...").addListener(SWT.Selection, e -> openOptions());
        button(bar, "Legend").addListener(SWT.Selection, e -> new SyncLegendDialog(getShell(), "Legend",
                ComparisonLegend.DIFFERING, ComparisonLegend.SOURCE_ONLY, ComparisonLegend.TARGET_ONLY, ComparisonLegend.NO_DIFF).open());
        button(bar, "Synchronize...").addListener(SWT.Selection, e -> openSync());
        button(bar, "Export...").addListener(SWT.Selection, e -> exportDifferences());
        status = new Label(bar, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        viewer = new NodeViewer(this);
        GridData tableData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Tall enough for four rows.
        tableData.heightHint = viewer.getTable().getItemHeight() * 4;
        viewer.getTable().setLayoutData(tableData);
        viewer.getTable().setHeaderVisible(true);
        column("Side", 70).setLabelProvider(ColumnLabelProvider.createTextProvider(
                e -> side((CollectionNode) e) == TreeSide.SourceTree ? "Source" : "Target"));
        column("Collection", 220).setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledTextLabelProvider(this)));
        column("Where", 360).setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeLabelProvider(this)));
        // The tab itself is the input, and its two nodes are the rows.
        viewer.setContentProvider((IStructuredContentProvider) input -> ((QueryType) input).getElements().toArray());
        viewer.setInput(this);
        viewer.getTable().addListener(SWT.EraseItem, new TableItemColorListener(this));
        viewer.getTable().addMouseListener(new ParentDoubleClickListener(this));
        viewer.getTable().addFocusListener(new ParentFocusListener(this));

        Composite results = new Composite(this, SWT.NONE);
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        results.setLayout(resultsLayout);
        LabelledPanel start = new LabelledPanel(results);
        start.applyToContent(area -> {
            new Label(area, SWT.NONE).setText("Compare the documents of the source and the target collection");
            Button compare = new Button(area, SWT.PUSH);
            compare.setText("Compare");
            compare.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            compare.addSelectionListener(new ParentSelectionListener(this));
        });
        diffViewer = new CheckboxTreeViewer(results, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer = diffViewer.getTree();
        // Elements are matched by identity, as in the unchecked and documents sets, so lines that
        // might be equal by value each keep their own tick and expansion.
        diffViewer.setComparer(new IElementComparer() {
            @Override
            public boolean equals(Object a, Object b) {
                return a == b;
            }

            @Override
            public int hashCode(Object element) {
                return System.identityHashCode(element);
            }
        });
        diffViewer.setContentProvider(new DiffLineContent());
        diffViewer.setLabelProvider(new DiffLineLabels());
        diffViewer.setCheckStateProvider(new DiffLineChecks());
        diffViewer.addCheckStateListener(e -> check((DiffLine) e.getElement(), e.getChecked()));
        diffViewer.addTreeListener(new TreeExpansionRedrawListener(this));
        treeViewer.addSelectionListener(new RedrawSelectionListener(this));
        treeViewer.addMouseListener(new ParentMouseDoubleClickListener(this));
        // The start panel shows until a result arrives.
        resultsLayout.topControl = start;
        refreshOnFocus();
    }

    /** Opens a compare tab for the two collections in the window, when the licence includes compare and sync. */
    public static QueryType open(AppWindow window, Connection source, String sourceDatabase, String sourceCollection,
            Connection target, String targetDatabase, String targetCollection) {
        ComparisonTabConfig state = new ComparisonTabConfig();
        // When the feature check fails, no tab is made and null is returned.
        if (!BundleInfo.checkFeature(window.getShellInstance(), state.getAppFeature())) {
            return null;
        }
        // Both sides start from the given database and collection, with empty field lists and
        // CompareScope.ALL_FIELDS.
        state.putAll(new TorbeTraSettings(new ComparisonOptions(
                new CollectionSettings(source.getDetails(), sourceDatabase, sourceCollection, "{}", "{}"),
                new CollectionSettings(target.getDetails(), targetDatabase, targetCollection, "{}", "{}"), true,
                new FieldEntryList(), CompareScope.ALL_FIELDS, new FieldEntryList(), new FieldEntryList())).toSettings());
        TabManager tabs = window.getActiveTabManager();
        TabFolderEx folder = tabs.getActiveFolder();
        ManagedTabItem item = tabs.addItemAtEnd(folder);
        item.setShowClose(true);
        QueryType tab = state.createTab(new ParamBundle("parent", folder, "tabItem", item, "appWindow", window));
        item.setControl(tab);
        item.setText("Compare " + sourceCollection + " / " + targetCollection);
        tabs.selectItem(item);
        // The tab is marked ready and compared at once, so it opens with a comparison already
        // running.
        tab.markReady();
        tab.runComparison();
        return tab;
    }

    private TableViewerColumn column(String title, int width) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        return column;
    }

    /** A push button with the text. */
    static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    /** The source and the target collection, in this order. */
    List<CollectionNode> getElements() {
        return elements;
    }

    TreeSide side(CollectionNode node) {
        // Index 0 is the source; any other index, including -1 for a node not in the list, counts
        // as the target.
        return elements.indexOf(node) == 0 ? TreeSide.SourceTree : TreeSide.TargetTree;
    }

    @Override
    public SettingsMap getState() {
        ComparisonTabConfig state = new ComparisonTabConfig();
        state.putAll(new TorbeTraSettings(options).toSettings());
        return state;
    }

    /** Compares the collections again in the background; an earlier run's result is dropped. */
    void runComparison() {
        // A new stamp makes any result still coming from an earlier run stale for showResult.
        runId = Instant.now();
        status.setText("Comparing...");
        comparator.compare(List.of(options.getSourceSettings()), List.of(options.getTargetSettings()), options,
                TabManager.findManager(getShell()), true, "Compare", runId);
    }

    void showResult(ComparisonResult found) {
        // Results for a closed tab or an older run are ignored. For example, with runs A and then
        // B pending, A's result arrives with an id unequal to runId and is dropped.
        if (isDisposed() || !found.getId().equals(runId)) {
            return;
        }
        result = found;
        status.setText(found.describe());
        status.getParent().layout();
        // Emptying unchecked ticks every document of the new result.
        unchecked.clear();
        documents.clear();
        groups = found.getLines();
        // Only the groups' direct children are documents; their field lines stay out of the set.
        groups.forEach(g -> documents.addAll(g.getChildren()));
        diffViewer.setInput(groups);
        // Expanding only the groups shows the documents while their field lines stay folded.
        diffViewer.setExpandedElements(groups.toArray());
        resultsLayout.topControl = treeViewer;
        treeViewer.getParent().layout();
    }

    /** The connections may have been opened or closed: the collections are shown as they are now. */
    void refreshOnFocus() {
        // Connections may have opened or closed since the tab was last shown.
        connections = ConnectionRegistry.getInstance().getOpenConnections();
        for (CollectionNode node : elements) {
            CollectionSettings settings = node.getSettings();
            // Matches by connection id; a node whose connection is closed is not highlighted and
            // gets the table's background.
            Connection connection = connections.stream().filter(c -> c.getId().equals(settings.getConnectionId()))
                    .findFirst().orElse(null);
            node.setHighlighted(connection != null);
            // The colour the connection assigns to this database's collection, if it has one.
            Color color = connection == null ? null
                    : connection.getColorSettings().colorFor(settings.getDatabaseName(), "$Collections", settings.getCollectionName());
            node.setColor(color != null ? color : viewer.getTable().getBackground());
        }
        viewer.refresh();
        itemList.clear();
        // Kept in step with the table's rows after the refresh.
        itemList.addAll(List.of(viewer.getTable().getItems()));
    }

    /** Opens or closes the line under the mouse. */
    void activateItem() {
        // Only the first selected line is toggled.
        Object line = diffViewer.getStructuredSelection().getFirstElement();
        if (line != null) {
            diffViewer.setExpandedState(line, !diffViewer.getExpandedState(line));
        }
    }

    /** Edits the options; the collections are compared again when they are accepted. */
    void openOptions() {
        // Connection details come from the open connection or, failing that, from the registry;
        // either may be missing.
        Connection2 source = details(options.getSourceSettings());
        Connection2 target = details(options.getTargetSettings());
        if (source == null || target == null) {
            MessageBoxes.showError(getShell(), "Comparison Configuration", "The connection of a collection is not available.");
            return;
        }
        ComparisonConfigDialog dialog = new ComparisonConfigDialog(getShell(), options, source, target);
        // The first document of the source collection serves as the sample; any runtime failure,
        // such as a closed connection, only leaves the dialog without one.
        try {
            Document sample = CollectionComparator.collection(options.getSourceSettings()).find().first();
            if (sample != null) {
                dialog.setSampleDocument(DocumentConverter.fromDocument(sample));
            }
        } catch (RuntimeException e) {
            // without a sample the field names are typed in
        }
        // On OK the changed settings are recorded for the tab's state and a fresh comparison
        // starts.
        if (dialog.open() == Window.OK) {
            stateChanged();
            runComparison();
        }
    }

    private static Connection2 details(CollectionSettings settings) {
        Connection open = ConnectionRegistry.getInstance().getOpenConnection(settings.getConnectionId());
        return open != null ? open.getDetails() : ConnectionRegistry.getInstance().find(settings.getConnectionId());
    }

    /** The changes of the ticked documents. */
    List<KeyEntry> chosen() {
        List<KeyEntry> chosen = new ArrayList<>();
        // Groups come in the order only in source, only in target, differing, so the chosen
        // changes follow that order.
        for (DiffLine group : groups) {
            // A document line's index is its entry's position in result.getEntries(), as
            // ComparisonResult.add sets it; for example, the third difference found has index 2.
            group.getChildren().stream().filter(d -> !unchecked.contains(d))
                    .forEach(d -> chosen.add(result.getEntries().get(d.getIndex())));
        }
        return chosen;
    }

    /** The differing documents, one row each: match key, kind of difference and the differing fields. */
    List<Document> differences() {
        List<Document> rows = new ArrayList<>();
        for (DiffLine group : groups) {
            for (DiffLine d : group.getChildren()) {
                // Lists field lines in any state but UNCHANGED; a document with no such lines gets
                // an empty changes column.
                List<String> changes = d.getChildren().stream().filter(f -> f.getState() != DiffState.UNCHANGED)
                        .map(DiffLine::getText).toList();
                // Rows include every document, ticked or not; difference holds the state's
                // toString.
                rows.add(new Document("key", result.getEntries().get(d.getIndex()).getKey()).append("difference", d.getState().toString())
                        .append("changes", String.join("; ", changes)));
            }
        }
        return rows;
    }

    /** Writes the differences as CSV where the export dialog says (clipboard or file). */
    void exportDifferences() {
        // Before the first result there is nothing to export.
        List<Document> rows = result == null ? List.of() : differences();
        if (rows.isEmpty()) {
            MessageBoxes.showInfo(getShell(), "Export", "There are no differences to export.");
            return;
        }
        // The array lets the anonymous dialog hand its settings out. They are built in okPressed
        // before super.okPressed closes the dialog, and stay null on cancel.
        ExportSettings[] settings = {null};
        ExportDialog dialog = new ExportDialog(getShell(), List.of("key", "difference", "changes")) {
            @Override
            protected void okPressed() {
                settings[0] = buildSettings();
                super.okPressed();
            }
        };
        if (dialog.open() == Window.OK) {
            try {
                // Reached only on OK, when settings[0] has been set.
                settings[0].export(rows);
            } catch (IOException e) {
                MessageBoxes.showError(getShell(), "Export", "The differences could not be written.", e);
            }
        }
    }

    /** Opens the synchronization of the ticked documents. */
    void openSync() {
        // Before the first result nothing can be ticked.
        List<KeyEntry> chosen = result == null ? List.of() : chosen();
        if (chosen.isEmpty()) {
            MessageBoxes.showInfo(getShell(), "Synchronize", "No differing document is ticked.");
            return;
        }
        MongoAppController.open(this, result, chosen);
    }

    /** Ticking a group ticks its documents; the lines of fields have no tick of their own. */
    private void check(DiffLine line, boolean checked) {
        // A group line stands for all its documents, and any other line stands for itself. A field
        // line put in unchecked changes nothing shown, because isChecked ignores lines outside
        // documents.
        List<DiffLine> documents = groups.contains(line) ? line.getChildren() : List.of(line);
        for (DiffLine document : documents) {
            if (checked) {
                unchecked.remove(document);
            } else {
                unchecked.add(document);
            }
        }
        // Refreshing redraws the group ticks, which are derived from their documents.
        diffViewer.refresh();
    }

    /** The table of the two collections; the tab is its input. */
    static final class NodeViewer extends TableViewer {
        NodeViewer(Composite parent) {
            super(parent, SWT.BORDER | SWT.FULL_SELECTION);
        }

        @Override
        public QueryType getInput() {
            return (QueryType) super.getInput();
        }
    }

    /**
     * Lines form a tree from the list of groups through documents down to fields.
     */
    private static final class DiffLineContent implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object line) {
            return ((DiffLine) line).getChildren().toArray();
        }

        @Override
        public Object getParent(Object line) {
            // No parent is given; the tree is only walked from the top down.
            return null;
        }

        @Override
        public boolean hasChildren(Object line) {
            // Lines without children show no expander.
            return !((DiffLine) line).getChildren().isEmpty();
        }
    }

    /** Lines in the colours of the legend. */
    private static final class DiffLineLabels extends ColumnLabelProvider {
        @Override
        public String getText(Object line) {
            return ((DiffLine) line).getText();
        }

        @Override
        public Color getBackground(Object line) {
            // Backgrounds follow the legend for source-only, target-only and differing lines;
            // lines in any other state keep the default.
            switch (((DiffLine) line).getState()) {
                case INSERTED:
                    return MatchMode.sourceOnlyColour;
                case DELETED:
                    return MatchMode.targetOnlyColour;
                case CHANGED:
                    return MatchMode.differingColour;
                default:
                    return null;
            }
        }
    }

    private final class DiffLineChecks implements ICheckStateProvider {
        @Override
        public boolean isChecked(Object line) {
            // A group is ticked while any of its documents is; an empty group shows unticked.
            if (groups.contains(line)) {
                return ((DiffLine) line).getChildren().stream().anyMatch(d -> !unchecked.contains(d));
            }
            // A document is ticked unless it is in unchecked; field lines are not in documents, so
            // they always show unticked.
            return documents.contains(line) && !unchecked.contains(line);
        }

        @Override
        public boolean isGrayed(Object line) {
            // Grey marks a partly ticked group. For example, with 3 documents and 1 unticked the
            // group is ticked and grey; with all 3 unticked it is unticked and not grey.
            return groups.contains(line) && isChecked(line)
                    && ((DiffLine) line).getChildren().stream().anyMatch(unchecked::contains);
        }
    }
}
