/*
 * Builds a tab for one collection. It lists the actions that a HistoryStore keeps for the
 * connection, database and collection named in the descriptor, shows the chosen action's recorded
 * documents, and scans its restore conflicts against the live collection. Selecting a row drives
 * showAction, which fills the documents panel, starts or cancels a conflict scan and updates the
 * Restore... button. Scan results come back through scanConflicts or scanned, which set each
 * action's conflict status and refresh the table. Restore... first runs chooseForRestore, which
 * locks the table and hands a SelectionState to the InsertionRunner; when the restore ends,
 * restoreEnded turns the table back on and reloads the actions on the UI thread.
 */
package app.jalnenia;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.jalnenia.conflicts.DocumentsPanel;
import app.jalnenia.conflicts.RestoreConflictsTab;
import app.utils.ActionCanceledException;
import eldanex.mongodb.app.ConnectionStore;
import t3.compare.model.CollectionSettings;
import t3.compare.model.CompareScope;
import t3.compare.model.ComparisonOptions;
import t3.compare.model.FieldEntryList;
import t3.eldanex.gui.AppWindow;
import t3.history.GuardedRunner;
import t3.history.HistoryStore;
import t3.history.errors.restore.RestoreException;
import t3.history.jalnenia.ConflictStatus;
import t3.history.operation.RestoreOperation;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabFolderEx;
import t3.utils.aq.tabs.TabManager;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.settings.Settings;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.TabbedPane;
import t3.utils.widgets.WidgetUtils;

/**
 * The Collection History tab of a collection: the actions recorded for it (edits of the documents
 * view whose changed or deleted documents were kept), the chosen action's documents as they were,
 * the conflicts restoring it would meet in the live collection, and Restore... to write its
 * documents back. Saved and restored with the tabs.
 */
public class CollectionHistoryTab extends TabContentComposite {

    /**
     * The constructor waits this many seconds for a saved connection to be opened before a
     * TimeoutException ends it.
     */
    private static final int CONNECT_SECONDS = 30;

    final CollectionHistoryTabDescriptor state;
    final Connection connection;
    final String databaseName;
    final String collectionName;
    final ActionsTable actionsTable;
    final InsertionRunner insertionRunner;
    Button restoreButton;
    private final HistoryStore store = new HistoryStore(Settings.instance(), HistoryStore.CHARSET);
    private final DocumentsPanel documentsPanel;
    private final RestoreConflictsTab conflictsTab;
    private final Label status;
    private List<ScanAction> actions = new ArrayList<>();

    /**
     * Reads the connection id and the two names from the descriptor and connects. It then builds
     * the bar, the actions table, the documents and conflicts panes and the status line. The
     * actions are loaded last because reloadActions reaches every one of these widgets and the
     * insertion runner.
     */
    CollectionHistoryTab(CollectionHistoryTabDescriptor state, ParamBundle params) throws RestoreException, TimeoutException {
        super((Composite) params.get("parent"), SWT.NONE);
        this.state = state;
        databaseName = (String) state.get("databaseName");
        collectionName = (String) state.get("collectionName");
        try {
            connection = connect(UUID.fromString((String) state.get("connectionId")));
        } catch (RestoreException | TimeoutException | RuntimeException e) {
            // The composite already exists once super has run, so it is disposed before the
            // failure is rethrown; otherwise an empty child would stay in the folder.
            dispose();
            throw e;
        }
        setTooltip("Collection History of " + databaseName + "." + collectionName + " (" + connection.getName() + ")");
        setLayout(new GridLayout(1, false));

        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayout(new GridLayout(4, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label title = new Label(bar, SWT.NONE);
        title.setText("Recorded changes of " + databaseName + "." + collectionName + " (" + connection.getName() + ")");
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        restoreButton = new Button(bar, SWT.PUSH);
        restoreButton.setText("Restore...");
        // the choice is taken first, then RunSelectionListener opens the restore dialog for it
        restoreButton.addListener(SWT.Selection, e -> chooseForRestore());
        restoreButton.addSelectionListener(new RunSelectionListener(this, connection));
        // The holder puts the Reload and Refresh Conflicts buttons into the two remaining columns
        // of the four-column bar.
        new CollectionHistoryTabHolder(this, bar);

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        actionsTable = new ActionsTable(sash);
        // A date-time format with medium date and time styles in the default locale is made for
        // each cell.
        column("Time", 170, a -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(a.entry.getTime()));
        column("Edit", 160, a -> a.entry.getTitle());
        column("Operation", 90, a -> a.entry.getOperationType().name());
        // The document count column is right aligned and uses its own label provider rather than
        // the column helper.
        TableViewerColumn count = new TableViewerColumn(actionsTable, SWT.RIGHT);
        count.getColumn().setText("Documents");
        count.getColumn().setWidth(90);
        count.setLabelProvider(new CountLabelProvider(this));
        column("Restore conflicts", 130, a -> a.conflictStatus.getLabel());
        actionsTable.setContentProvider(ArrayContentProvider.getInstance());
        // Every selection change, including one made by reloadActions, shows that action and
        // starts its conflict scan again.
        actionsTable.addSelectionChangedListener(e -> showAction(selected()));

        TabbedPane pane = new TabbedPane(sash, true);
        documentsPanel = new DocumentsPanel(pane);
        pane.addTab("Recorded Documents", documentsPanel);
        conflictsTab = new RestoreConflictsTab(pane, SWT.NONE, connection, databaseName, collectionName,
                (ManagedTabItem) params.get("tabItem"));
        // Scan results reported by the conflicts tab are moved onto the UI thread before scanned
        // updates the matching action.
        conflictsTab.addResultListener(ops -> WidgetUtils.asyncExec(() -> scanned((RestoreOperation) ops)));
        // The actions table gets two fifths of the height and the tabbed pane three fifths.
        sash.setWeights(2, 3);
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        insertionRunner = new InsertionRunner(this, Settings.instance(), connection, HistoryStore.CHARSET);
        // Closing the tab cancels any conflict scan that is still running.
        addDisposeListener(e -> conflictsTab.cancelScan());
        reloadActions();
    }

    /** Opens a history tab for the collection in the window. */
    public static CollectionHistoryTab open(AppWindow window, Connection connection, String databaseName, String collectionName) {
        // The descriptor holds the connection id as text and the two names, which are exactly what
        // the constructor reads back.
        CollectionHistoryTabDescriptor state = new CollectionHistoryTabDescriptor();
        state.put("connectionId", connection.getId().toString());
        state.put("databaseName", databaseName);
        state.put("collectionName", collectionName);
        TabManager tabs = window.getActiveTabManager();
        TabFolderEx folder = tabs.getActiveFolder();
        // The item is created before its content so that the content can be built into the folder.
        // On failure the item is disposed, an error is shown and null is returned.
        ManagedTabItem item = tabs.addItemAtEnd(folder);
        item.setShowClose(true);
        CollectionHistoryTab tab;
        try {
            tab = state.createTab(new ParamBundle("parent", folder, "tabItem", item, "appWindow", window));
        } catch (RuntimeException e) {
            item.dispose();
            // When the RuntimeException wraps a cause, the cause is shown instead of the wrapper.
            MessageBoxes.showError(window.getShellInstance(), "Collection History", e.getCause() != null ? e.getCause() : e);
            return null;
        }
        item.setControl(tab);
        item.setText("History " + collectionName);
        item.setToolTipText(tab.getTooltip());
        tabs.selectItem(item);
        tab.markReady();
        return tab;
    }

    /** The open connection of the id; a saved one that is not open is opened, waiting so long. */
    private static Connection connect(UUID id) throws RestoreException, TimeoutException {
        ConnectionStore connections = AppWindow.getInstance().getConnectionStore();
        // Open connections are searched first (false). Only when none matches is the saved
        // connection opened (true), on another thread so that the wait can be bounded by get.
        Connection open = connections.findConnection(id, false);
        if (open == null) {
            try {
                open = CompletableFuture.supplyAsync(() -> connections.findConnection(id, true)).get(CONNECT_SECONDS, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException e) {
                throw new RestoreException("The connection of the collection could not be opened", e);
            }
        }
        // A connection that is still null after the open attempt is reported as no longer
        // available.
        if (open == null) {
            throw new RestoreException("The connection of the collection is no longer available");
        }
        return open;
    }

    /**
     * Adds a text column whose cell text comes from applying the function to the row's ScanAction.
     */
    private void column(String title, int width, Function<ScanAction, String> text) {
        TableViewerColumn column = new TableViewerColumn(actionsTable, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(ColumnLabelProvider.createTextProvider(a -> text.apply((ScanAction) a)));
    }

    /** The tab's saved state (the restore dialog keeps its choices in it too). */
    @Override
    public SettingsMap getSettings() {
        return state;
    }

    /** The tab folder the tab is shown in. */
    public TabFolderEx getTabPane() {
        return getTabFolder();
    }

    /** The chosen action, null when none is. */
    ScanAction selected() {
        // The table is SWT.SINGLE, so there is at most one selected row and the first element is
        // the whole choice.
        return (ScanAction) ((IStructuredSelection) actionsTable.getSelection()).getFirstElement();
    }

    /** Reads the recorded actions again; the chosen one stays chosen while it is there. */
    void reloadActions() throws RestoreException {
        // The choice is remembered before setInput replaces the rows. The rebuilt ScanActions are
        // new objects, so the old choice is found again by comparing action data files.
        ScanAction chosen = selected();
        // Each reload wraps the entries in new ScanActions, so conflict statuses from the previous
        // list are not carried over.
        actions = new ArrayList<>(store.list(connection.getId(), databaseName, collectionName).stream().map(ScanAction::new).toList());
        actionsTable.setInput(actions);
        ScanAction again = chosen == null ? null : actions.stream()
                .filter(a -> a.entry.getActionData().getFile().equals(chosen.entry.getActionData().getFile())).findFirst().orElse(null);
        if (again != null) {
            // Setting the selection fires the selection listener, which shows the action and scans
            // its conflicts again.
            actionsTable.setSelection(new StructuredSelection(again), true);
        } else {
            // When the old choice is gone, the panes are cleared and any running scan is
            // cancelled.
            showAction(null);
        }
        updateActions();
    }

    /** Forgets what the conflict scans found (the live data may have changed) and scans the chosen action again. */
    void refreshActions() {
        // Every action is set to NOT_SCANNED and then the choice is shown again. Only the chosen
        // action is rescanned; the others stay not scanned until they are chosen.
        actions.forEach(a -> a.conflictStatus = ConflictStatus.NOT_SCANNED);
        showAction(selected());
    }

    /** Shows the actions as they are now; Restore... is offered for a chosen action while none is being restored. */
    void updateActions() {
        actionsTable.refresh();
        // The button also stays off while the table is disabled, which is how chooseForRestore
        // leaves it for the length of a restore.
        restoreButton.setEnabled(selected() != null && !insertionRunner.isBusy() && actionsTable.getTable().isEnabled());
        status.setText(actions.size() + " recorded actions");
    }

    private void showAction(ScanAction action) {
        GuardedRunner.run(() -> documentsPanel.show(action == null ? null : action.entry.getActionData()), getShell());
        // With no action chosen, the running scan is cancelled and the conflicts tab goes back to
        // its default panel.
        if (action == null) {
            conflictsTab.cancelScan();
            conflictsTab.showDefaultPanel();
        } else {
            scanConflicts(action);
        }
        updateActions();
    }

    /** Scans the action's restore conflicts and shows them in the conflicts tab. */
    private void scanConflicts(ScanAction action) {
        // The finished scan is handled on the UI thread. A cancelled scan stays silent; any other
        // failure is shown to the user.
        GuardedRunner.run(() -> conflictsTab.startScan(action).whenComplete((ops, failure) -> WidgetUtils.asyncExec(() -> {
            // The tab may have been closed while the scan was running.
            if (isDisposed()) {
                return;
            }
            if (failure == null) {
                conflictsTab.showConflicts((RestoreOperation) ops, action);
                actionsTable.refresh();
            } else if (!(failure instanceof ActionCanceledException)) {
                MessageBoxes.showError(getShell(), "Calculate restore conflicts", failure);
            }
        })), getShell());
    }

    /** A scan of the conflicts tab has ended: its action shows what it found. */
    private void scanned(RestoreOperation ops) {
        if (isDisposed()) {
            return;
        }
        // Actions are matched by the identity of their action data object, not by equality. An
        // empty conflict list gives NO_CONFLICTS; any conflict gives CONFLICTS_EXIST.
        actions.stream().filter(a -> a.entry.getActionData() == ops.getActionData()).forEach(a -> a.conflictStatus =
                ops.getAnalysis().getConflicts().isEmpty() ? ConflictStatus.NO_CONFLICTS : ConflictStatus.CONFLICTS_EXIST);
        actionsTable.refresh();
    }

    /** Takes the chosen action for the restore dialog that follows; the tab waits for the restore. */
    private void chooseForRestore() {
        ScanAction action = selected();
        if (action == null || insertionRunner.isBusy()) {
            return;
        }
        // Both the button and the table are turned off so that the choice cannot change until
        // restoreEnded enables the table again.
        restoreButton.setEnabled(false);
        actionsTable.getTable().setEnabled(false);
        // Source and target are the same collection, each given "{}" for both strings. The
        // comparison covers all fields, with empty field lists.
        CollectionSettings settings = new CollectionSettings(connection.getConnectionInfo(), databaseName, collectionName, "{}", "{}");
        ComparisonOptions options = new ComparisonOptions(settings, settings, true, new FieldEntryList(), CompareScope.ALL_FIELDS,
                new FieldEntryList(), new FieldEntryList());
        // Both callbacks lead to restoreEnded: the success callback passes null, and the failure
        // callback passes the failure it receives.
        insertionRunner.setSelection(new SelectionState(action.entry.getOperationType(), action.entry.getActionData(), options,
                databaseName, collectionName, () -> restoreEnded(null), failure -> restoreEnded((Throwable) failure)));
        // The runner is marked busy before the restore dialog opens, so updateActions keeps
        // Restore... off from this point on.
        insertionRunner.setBusy(true);
    }

    /** Called from the restore's thread when it has ended. */
    private void restoreEnded(Throwable failure) {
        // The callbacks run on the restore's thread, so all widget work is posted to the UI
        // thread.
        WidgetUtils.asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            actionsTable.resetState();
            // A CompletionException is unwrapped to its cause. A cancellation wrapped this way is
            // recognised as ActionCanceledException, and no error is shown for it.
            Throwable cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
            if (cause != null && !(cause instanceof ActionCanceledException)) {
                MessageBoxes.showError(getShell(), "Restore", cause);
            }
            // Reloading also selects the previous action again, which rescans its conflicts
            // against the changed collection.
            GuardedRunner.run(this::reloadActions, getShell());
            // The status is set after reloadActions so that it replaces the count text that
            // updateActions writes.
            status.setText(cause == null ? "Restore finished" : "Restore failed");
        });
    }

    /** The table of recorded actions; it is turned off while a restore is prepared. */
    static final class ActionsTable extends TableViewer {

        ActionsTable(Composite parent) {
            // SWT.SINGLE limits the choice to one action, which selected() relies on.
            super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
            getTable().setHeaderVisible(true);
            getTable().setLinesVisible(true);
        }

        /** Takes choices again. */
        void resetState() {
            getTable().setEnabled(true);
        }
    }
}
