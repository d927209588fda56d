/*
 * Builds a window that lists the chosen differences as inserts, updates and deletes, lets the user
 * narrow them by kind, and writes the remaining ones into the target collection. startSync starts
 * three background tasks on the comparison tab's executor: read then insert, update, and delete.
 * Each task reports through its own child Operation and the results log. A RestoreMonitor on its
 * own thread waits for those operations, then finishes the parent operation, logs the failure
 * count and asks the tab to compare again. refreshSelection keeps the run button disabled while
 * monitor is set.
 */
package app.torbetra;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;

import t3.app.torbetra.model.KeyEntry;
import t3.compare.model.CollectionSettings;
import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.TabType;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.tree.Operation;

/**
 * The synchronization window: the differences chosen in a comparison's tab, as the inserts,
 * updates and deletes that make the target collection equal the source, and the run that writes
 * them. The run's parts show as operations; when all have finished, the comparison runs again.
 */
public class MongoAppController {
    final Shell shell;
    /**
     * The compare tab that opened the window; its comparator's executor runs the writes, and the
     * tab compares again once they are done.
     */
    final QueryType tab;
    final ComparisonResult result;
    /**
     * One owner per kind of change, in the order insert, update, delete; each holds the chosen
     * entries of its state in entries, and startSync disables its button.
     */
    final List<SyncOwner> owners = new ArrayList<>();
    final TableViewer changesViewer;
    final TabFolder folder;
    final ResultsTabInit resultsTab;
    final Text log;
    final Button runButton;
    /**
     * Set back to CHANGES_TAB whenever the Documents tab is selected; startSync switches to the
     * results only when this is not RESULTS_TAB.
     */
    TabType activeTab = TabType.CHANGES_TAB;
    /**
     * Set by startSync; while it is non-null refreshSelection leaves the run button disabled, and
     * disposing the shell kills it.
     */
    RestoreMonitor monitor;
    /**
     * Failed items over all tasks. It is incremented under the controller's lock because the three
     * tasks can fail at the same time, and it is volatile so the monitor's callback reads the
     * final count.
     */
    private volatile int failures;

    MongoAppController(QueryType tab, ComparisonResult result, List<KeyEntry> chosen) {
        this.tab = tab;
        this.result = result;
        shell = new Shell(tab.getShell(), SWT.SHELL_TRIM);
        shell.setText("Synchronize Documents");
        shell.setLayout(new GridLayout(1, false));
        new Label(shell, SWT.NONE).setText("Source: " + describe(result.getSource()) + "    Target: " + describe(result.getTarget()));

        Group kinds = new Group(shell, SWT.NONE);
        kinds.setText("Changes to make in the target");
        kinds.setLayout(new GridLayout(1, false));
        kinds.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The kinds split the chosen entries by state; an entry in any other state falls into none
        // of them and is never written.
        owners.add(new SyncOwner(this, kinds, "Insert", of(chosen, DiffState.INSERTED)));
        owners.add(new SyncOwner(this, kinds, "Update", of(chosen, DiffState.CHANGED)));
        owners.add(new SyncOwner(this, kinds, "Delete", of(chosen, DiffState.DELETED)));

        folder = new TabFolder(shell, SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TabItem changesItem = new TabItem(folder, SWT.NONE);
        changesItem.setText("Documents");
        changesViewer = new TableViewer(folder, SWT.BORDER | SWT.FULL_SELECTION);
        changesViewer.getTable().setHeaderVisible(true);
        column("Document", 420).setLabelProvider(new KeyLabelProvider(this));
        // Any state other than INSERTED or CHANGED shows as Delete.
        column("Change", 100).setLabelProvider(ColumnLabelProvider.createTextProvider(
                e -> ((KeyEntry) e).getState() == DiffState.INSERTED ? "Insert"
                        : ((KeyEntry) e).getState() == DiffState.CHANGED ? "Update" : "Delete"));
        changesViewer.setContentProvider(ArrayContentProvider.getInstance());
        changesItem.setControl(changesViewer.getControl());

        TabItem resultsItem = new TabItem(folder, SWT.NONE);
        resultsItem.setText("Results");
        resultsTab = new ResultsTabInit(this, connection(result.getSource()), connection(result.getTarget()), folder, this);
        log = new Text(resultsTab, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        log.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultsItem.setControl(resultsTab);
        // Selecting Results lets the results tab activate itself; selecting Documents records that
        // tab, so a later run switches to the results again.
        folder.addListener(SWT.Selection, e -> {
            if (e.item == resultsItem) {
                resultsTab.onActivate();
            } else {
                activeTab = TabType.CHANGES_TAB;
            }
        });

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(3, false));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        QueryType.button(buttons, "Legend").addListener(SWT.Selection, e -> new SyncLegendDialog(shell).open());
        runButton = QueryType.button(buttons, "Synchronize");
        runButton.addSelectionListener(new DisableSelectionListener(this));
        QueryType.button(buttons, "Close").addListener(SWT.Selection, e -> shell.close());
        // Closing the window kills a running monitor so it does not outlive the shell; the write
        // tasks already on the executor are not cancelled here.
        shell.addListener(SWT.Dispose, e -> {
            if (monitor != null) {
                monitor.kill();
            }
        });
        // Fills the Documents table and sets the run button before the window is shown.
        refreshSelection();
        shell.setSize(640, 480);
    }

    /** Opens the window for the chosen differences of the tab's result. */
    static MongoAppController open(QueryType tab, ComparisonResult result, List<KeyEntry> chosen) {
        MongoAppController window = new MongoAppController(tab, result, chosen);
        window.shell.open();
        return window;
    }

    private TableViewerColumn column(String title, int width) {
        TableViewerColumn column = new TableViewerColumn(changesViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        return column;
    }

    /**
     * Keeps the entries with exactly this state, in their original order; the list returned is
     * unmodifiable.
     */
    private static List<KeyEntry> of(List<KeyEntry> entries, DiffState state) {
        return entries.stream().filter(e -> e.getState() == state).toList();
    }

    private static String describe(CollectionSettings settings) {
        return Connection.describe(connection(settings), settings.getDatabaseName(), settings.getCollectionName()).getString();
    }

    private static Connection connection(CollectionSettings settings) {
        return ConnectionRegistry.getInstance().getOpenConnection(settings.getConnectionId());
    }

    /** The documents of the ticked kinds of change are the ones the run writes. */
    void refreshSelection() {
        List<KeyEntry> chosen = chosen();
        changesViewer.setInput(chosen);
        // Enabled only before any run and when something is chosen; for example, with only Delete
        // ticked and no deleted entries, it stays disabled.
        runButton.setEnabled(monitor == null && !chosen.isEmpty());
    }

    private List<KeyEntry> chosen() {
        List<KeyEntry> chosen = new ArrayList<>();
        // Entries follow owner order, so all inserts come before updates and deletes.
        owners.stream().filter(SyncOwner::isChosen).forEach(o -> chosen.addAll(o.entries));
        return chosen;
    }

    /**
     * Writes the chosen changes into the target: the source documents to insert are read first
     * (the source task), then inserted, while updates and deletes run beside them (the target
     * tasks). A monitor waits for all of them and then reports and compares again.
     */
    void startSync() {
        List<KeyEntry> chosen = chosen();
        MongoCollection<Document> from;
        MongoCollection<Document> to;
        // Both collections are resolved before anything is disabled, so on failure the window
        // stays usable and only the run button needs enabling again.
        try {
            from = CollectionComparator.collection(result.getSource());
            to = CollectionComparator.collection(result.getTarget());
        } catch (IllegalStateException e) {
            MessageBoxes.showError(shell, "Synchronize", e.getMessage());
            runButton.setEnabled(true);
            return;
        }
        // The kinds can no longer be changed once writing begins.
        owners.forEach(o -> o.button.setEnabled(false));
        if (activeTab != TabType.RESULTS_TAB) {
            folder.setSelection(1);
            resultsTab.onActivate();
        }
        AppWindow window = AppWindow.getInstance();
        String name = "Synchronize " + result.getSource().getName() + " to " + result.getTarget().getName();
        // Without an application window the operation is created standalone rather than started in
        // the window's operations.
        Operation sync = window == null ? new Operation(name) : window.getOperations().start(name);
        List<KeyEntry> inserts = of(chosen, DiffState.INSERTED);
        List<KeyEntry> updates = of(chosen, DiffState.CHANGED);
        List<KeyEntry> deletes = of(chosen, DiffState.DELETED);
        // The read and insert tasks are both named with the number of chosen inserts. If source
        // documents fail to read, the insert task runs over fewer documents than its name says.
        // For example, 5 chosen with 1 gone gives 4 reads done and 4 inserts.
        Operation read = sync.addChild("Read source documents (" + inserts.size() + ")");
        Operation insert = sync.addChild("Insert documents (" + inserts.size() + ")");
        Operation update = sync.addChild("Update documents (" + updates.size() + ")");
        Operation delete = sync.addChild("Delete documents (" + deletes.size() + ")");
        // Only the read step adds to this list, and only the insert step after it, in the same
        // task, reads it, so the two never run at once.
        List<Document> documents = new ArrayList<>();
        log("Synchronizing " + chosen.size() + " documents");
        var executor = tab.comparator.getExecutor();
        // Reading and inserting run one after the other in a single task, so every document found
        // in the source is in the list before inserting starts.
        CompletableFuture.runAsync(() -> {
            run(read, inserts, e -> {
                Document document = from.find(new Document("_id", e.getSourceId())).first();
                // A document removed from the source since the comparison counts as a failure and
                // is not inserted.
                if (document == null) {
                    throw new IllegalStateException("no longer in the source");
                }
                documents.add(document);
            });
            run(insert, documents, d -> to.insertOne(d));
        }, executor);
        // Applies the entry's prepared update to the document with the target id; an empty update
        // would only concern _id, so it is counted as a failure instead.
        CompletableFuture.runAsync(() -> run(update, updates, e -> {
            if (e.getUpdate().isEmpty()) {
                throw new IllegalStateException("differs only in '_id', which is not changed");
            }
            to.updateOne(new Document("_id", e.getTargetId()), e.getUpdate());
        }), executor);
        // With the MongoDB driver, deleteOne on a document already gone from the target deletes
        // nothing and does not throw, so the item still counts as done.
        CompletableFuture.runAsync(() -> run(delete, deletes, e -> to.deleteOne(new Document("_id", e.getTargetId()))),
                executor);
        // The monitor watches the operations, not the futures, so each task must finish its
        // operation even when items fail, as run does.
        monitor = new RestoreMonitor(shell.getDisplay());
        monitor.setSourceTasks(List.of(read));
        monitor.setTargetTasks(List.of(insert, update, delete));
        // Runs once all watched operations are done. It finishes the parent operation, logs the
        // total failures and compares again unless the tab has been closed.
        monitor.setOnRestored(() -> {
            sync.finish();
            log("Synchronization finished" + (failures == 0 ? "" : " with " + failures + " failures"));
            if (!tab.isDisposed()) {
                tab.runComparison();
            }
        });
        // The monitor waits on a thread of its own rather than taking one of the executor's.
        new Thread(monitor, "Synchronization monitor").start();
    }

    /** Does the work for each item as one task of the run; a failing item is logged and skipped. */
    private <T> void run(Operation task, List<T> items, Consumer<T> work) {
        // Counts successful items only.
        int done = 0;
        for (T item : items) {
            try {
                work.accept(item);
                done++;
            } catch (RuntimeException e) {
                synchronized (this) {
                    failures++;
                }
                // Items are KeyEntry for read, update and delete, and Document for insert; a
                // document is named by its _id.
                log(task.getName() + ": " + (item instanceof KeyEntry k ? k.getKey() : ((Document) item).get("_id")) + " "
                        + e.getMessage());
            }
            // Progress is reported after every item but counts successes only; for example, 10
            // items with 2 failures end at 8 of 10.
            task.setProgress(done, items.size());
        }
        log(task.getName() + ": " + done + " done");
        task.finish();
    }

    /** Adds a line to the results tab (from any thread). */
    void log(String line) {
        // The text is changed on the display thread; it may already be disposed if the window
        // closed before a background task logged.
        shell.getDisplay().asyncExec(() -> {
            if (!log.isDisposed()) {
                log.append(line + "\n");
            }
        });
    }
}
