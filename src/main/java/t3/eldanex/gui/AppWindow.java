package t3.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.BundleInfo;
import eldanex.mongodb.app.ConnectionStore;
import t3.eldanex.gui.activation.NoActiveLicenseDialog;
import t3.eldanex.gui.wizard.ActivationWizard;
import t3.utils.connman.Connection;
import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;
import t3.utils.aq.tabs.TabManager;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.tree.Database;
import t3.utils.tree.NamedNode;

import app.task.ui.TasksView;
import app.utils.tree.Operations;
import app.utils.tree.view.OperationTree;
import app.utils.tree.view.OperationsTab;
import t3.tasks.TaskRepository;
import t3.tasks.TaskScheduler;
import t3.utils.tree.Operation;

/**
 * The application's one main window: menu bar, tool bar, the navigator on the left and the tab
 * area on the right. A singleton, reached through {@link #getInstance()} or {@link #current()}.
 */
public class AppWindow {

    /** System property that names the MongoDB server new connections point at. */
    public static final String MONGODB_URI_PROPERTY = "mongodb.uri";

    /**
     * Set by create() only; until then getInstance(), current() and getShell() return null.
     */
    private static AppWindow instance;

    private final Shell shell;
    final MainController controller;
    private final Composite navigatorArea;
    private final WindowTabs tabs;
    private WhatsNewPanel whatsNewPanel;
    private PreferencesDialog options;
    private final ConnectionStore connectionStore;
    private final Operations operations = new Operations();
    private boolean initialized;

    private AppWindow(Display display) {
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText("Mongo Desktop");
        shell.setLayout(new GridLayout(1, false));
        // The controller is made before the menu bar and tool bar, because their listeners all
        // take it.
        controller = new MainController(this);
        createMenuBar();
        // The tool bar is created before the sash, so in the one-column grid it sits above the
        // navigator and the tabs.
        createToolBar();
        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The sash's children go left to right in creation order: the navigator first, then the
        // tabs.
        navigatorArea = new Composite(sash, SWT.BORDER);
        navigatorArea.setLayout(new FillLayout());
        tabs = new WindowTabs(sash);
        // The window closes only when tabs.close() returns true; false keeps it open.
        shell.addListener(SWT.Close, e -> e.doit = tabs.close());
        connectionStore = new ConnectionStore(this);
        // The weights are set once both children exist, since SWT expects one weight per child.
        // The navigator gets 1 / (1 + 3), a quarter of the width.
        sash.setWeights(1, 3);
        shell.setSize(1100, 750);
    }

    /** Creates the window on the given display; there is one per program run. */
    public static AppWindow create(Display display) {
        // A second call replaces the instance that the static accessors return.
        instance = new AppWindow(display);
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    public static AppWindow current() {
        return instance;
    }

    /** The main window's shell, the parent of the program's dialogs. */
    public static Shell getShell() {
        // Safe to call before create(), when it returns null.
        return instance == null ? null : instance.shell;
    }

    public Shell getShellInstance() {
        return shell;
    }

    public MainController getController() {
        return controller;
    }

    public void open() {
        shell.open();
        tabs.open();
        // isInitialized() is already true while persistAll() runs.
        initialized = true;
        tabs.persistAll();
        // The scheduler starts only with the TASKS feature. Its tasks are handed to the UI thread
        // with asyncExec, since SWT widgets may be touched only on that thread.
        if (app.utils.BundleInfo.hasFeature(app.utils.AppFeature.TASKS)) {
            new TaskScheduler(TaskRepository.getInstance(), task -> shell.getDisplay().asyncExec(() -> t3.tasks.ui.TaskDialogs.runScheduled(() -> TasksView.runTask(task)))).start();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Address of the MongoDB server that new connections point at, from the program's settings. */
    public String getServerUri() {
        // Returns an empty string when the property is not set.
        return System.getProperty(MONGODB_URI_PROPERTY, "");
    }

    public Composite getNavigatorArea() {
        return navigatorArea;
    }

    /** The program's connections (saved and open) and the connection tree; one store. */
    public ConnectionStore getConnectionStore() {
        // getConnectionManager() and getConnectionService() return this same store.
        return connectionStore;
    }

    public ConnectionStore getConnectionManager() {
        return connectionStore;
    }

    public ConnectionStore getConnectionService() {
        return connectionStore;
    }

    public void showError(Throwable error) {
        // Falls back to toString() for errors without a message, so the dialog is never blank.
        MessageDialog.openError(shell, "Error", error.getMessage() == null ? error.toString() : error.getMessage());
    }

    public void showInfo(String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /** Shows a renamed collection or view under its new name in the connection tree. */
    public void renameCollectionInTree(Connection connection, Database database, NamedNode node, String newName) {
        connectionStore.getTree().renamed(connection, database, node, newName);
    }

    /**
     * Points the open collection tabs that show the node (same connection, database and name) at
     * its new name, title and query alike; the node still carries its old name.
     */
    public void updateOpenTabs(NamedNode node, String newName) {
        for (ManagedTabItem item : TabManager.getLiveItems()) {
            // The connection is compared by identity and the names by equals(); only ResultsView
            // tabs are changed. This must run while the node still has its old name.
            if (item.getContent() instanceof ResultsView view && view.getConnection() == node.getConnection()
                    && view.databaseName.equals(node.getDatabaseName()) && view.collectionName.equals(node.getName())) {
                view.collectionName = newName;
                item.setText(newName);
            }
        }
    }

    /** Reads a database of a connection again into the connection tree. */
    public void refreshDatabase(Connection connection, String databaseName) {
        connectionStore.getTree().refreshDatabase(connection, databaseName);
    }

    /** Shows the connection in the connection tree. */
    public void selectConnection(Connection connection) {
        if (connection != null) {
            connectionStore.getTree().select(connection);
        }
    }

    /** Shows an import's target in the connection tree, its database read again. */
    public void revealTarget(Connection connection, String databaseName, String collectionName) {
        // The database is read again before the connection is selected.
        refreshDatabase(connection, databaseName);
        selectConnection(connection);
    }

    /**
     * Opens the saved SQL connection in the background; the connection or the failure is handed
     * to the consumer on the opening thread.
     */
    public void openSqlConnection(java.util.UUID id, java.util.function.Consumer<t3.veltavio.connection.SqlConnection> opened,
            java.util.function.Consumer<Exception> failed) {
        new app.utils.NamedThread(() -> {
            // Both callbacks run on this background thread, not the UI thread, so a caller that
            // touches widgets must hand over with asyncExec. A connection that is no longer saved
            // reaches the failure callback as an IllegalStateException.
            try {
                t3.veltavio.connection.ConnectionConfig config = t3.veltavio.connection.ConnectionConfig.find(id);
                if (config == null) {
                    throw new IllegalStateException("The SQL connection is no longer saved");
                }
                opened.accept(t3.veltavio.connection.SqlConnection.open(config));
            } catch (Exception e) {
                failed.accept(e);
            }
        }, "Open SQL connection").start();
    }

    /**
     * Runs the import job in the background as an operation, and reads the targets' databases
     * again when it is done; unless quiet, the operations tab comes to front to show it.
     */
    public Operation runJob(app.utils.export.ImportJob job, boolean quiet) {
        java.util.List<t3.utils.export.model.ImportEntry> units = job.getUnits();
        // Example: one unit gives "Import " followed by its description; three units give "Import
        // 3 sources".
        Operation operation = operations.start("Import " + (units.size() == 1 ? units.get(0).describe() : units.size() + " sources"));
        Thread thread = new app.utils.NamedThread(() -> {
            try {
                job.run(operation);
                operation.finish();
            } catch (Exception e) {
                operation.fail("Import failed", e);
            }
            // This runs whether the job finished or failed. Back on the UI thread, it skips
            // targets without a connection id, targets that are not found, and all targets once
            // the shell is disposed.
            shell.getDisplay().asyncExec(() -> {
                for (t3.utils.export.model.ImportEntry unit : units) {
                    Connection target = unit.getTarget().getConnectionId() == null ? null
                            : connectionStore.findConnection(unit.getTarget().getConnectionId(), false);
                    if (target != null && !shell.isDisposed()) {
                        refreshDatabase(target, unit.getTarget().getDatabase());
                    }
                }
            });
        }, "Import job " + job.getId());
        // Cancelling interrupts the job's thread; the job has to respond to the interrupt in order
        // to stop.
        operation.setCancelHandler(thread::interrupt);
        thread.start();
        // With quiet set, the operation still runs, but the operations tab is not brought to
        // front.
        if (!quiet) {
            openOperations();
        }
        return operation;
    }

    /** The main window's tab area. */
    public TabManager getTabArea() {
        // getTabManager() returns the same thing; both are the main window's tabs, not the active
        // ones.
        return tabs.getMain();
    }

    public TabManager getTabManager() {
        return tabs.getMain();
    }

    /** The tabs commands act on: those of the window (main or detached) used last. */
    public TabManager getActiveTabManager() {
        return tabs.getActive();
    }

    public void registerManager(TabManager manager) {
        tabs.registerManager(manager);
    }

    public void activateTabManager(TabManager manager) {
        tabs.activateTabManager(manager);
    }

    public ManagedTabItem findTabItem(java.util.function.Function<ManagedTabItem, Boolean> test) {
        return tabs.findTabItem(test);
    }

    public void detachContent(TabContentComposite content) {
        tabs.detachContent(content);
    }

    /** Whether the window is closing (its tabs are being disposed). */
    public boolean isShutdown() {
        return tabs.isShutdown();
    }

    /** Whether the window is closing; same as {@link #isShutdown()}. */
    public boolean isClosing() {
        return isShutdown();
    }

    /** The background operations of the program, shown in the operations tab. */
    /** Reads connections again in the background (e.g. for a tree of a dialog). */
    public t3.utils.connman.ConnectionRefresher getConnectionRefresher() {
        // A new refresher is made on each call, with a callback that does nothing.
        return new t3.utils.connman.ConnectionRefresher(this, (source, connection) -> { });
    }

    public Operations getOperations() {
        return operations;
    }

    /**
     * Same object as getOperations().
     */
    public Operations getStatusModel() {
        return operations;
    }

    /** The tree of operations, {@code null} while no operations tab shows it. */
    public OperationTree getOperationTree() {
        return operations.getTree();
    }

    /** The operation selected in the operations tab. */
    public java.util.Optional<Operation> getSelectedTree() {
        return operations.getSelected();
    }

    /** The operations are no longer shown: their tree goes. */
    public void hideOperations() {
        operations.hideTree();
    }

    /** Brings the operations tab to front, or opens one in the active tab folder. */
    public void openOperations() {
        // At most one operations tab is kept. An open one is selected, and its manager made
        // active, instead of making a second one.
        ManagedTabItem open = findTabItem(item -> item.getContent() instanceof OperationsTab);
        if (open != null) {
            open.getFolder().getManager().selectItem(open);
            activateTabManager(open.getFolder().getManager());
            return;
        }
        TabManager manager = getActiveTabManager();
        // The new tab goes at the end of the active manager's active folder, with a close button.
        ManagedTabItem item = manager.addItemAtEnd(manager.getActiveFolder());
        item.setShowClose(true);
        item.setControl(OperationsTab.create(manager.getActiveFolder(), this, null, false));
        item.setText("Operations");
        manager.selectItem(item);
    }

    /** Opens the export window (Data > Export Data...). */
    public void openExport() {
        controller.exportData();
    }

    public MainController getActions() {
        return controller;
    }

    public WhatsNewPanel getWhatsNewPanel() {
        // Built on first use and kept for later calls; getOptions() works the same way.
        if (whatsNewPanel == null) {
            whatsNewPanel = new WhatsNewPanel(this);
        }
        return whatsNewPanel;
    }

    public PreferencesDialog getOptions() {
        if (options == null) {
            options = new PreferencesDialog(shell);
        }
        return options;
    }

    public void activate() {
        // This acts on the main window only; activate(Shell) handles the other windows.
        restore(shell);
    }

    /** Makes the tabs of the window with that shell (main or detached) the ones commands act on. */
    public void activate(Shell windowShell) {
        TabManager manager = TabManager.findManager(windowShell);
        // A shell without its own tab manager leaves the active tabs unchanged.
        if (manager != null) {
            registerManager(manager);
        }
    }

    /** Shows the window with that shell again (when minimized) and activates it. */
    public void restore(Shell windowShell) {
        if (windowShell.getMinimized()) {
            windowShell.setMinimized(false);
        }
        windowShell.setActive();
    }

    public void bringToFront() {
        activate();
        // forceActive() follows activate() so the window is raised even when another program has
        // the focus.
        shell.forceActive();
    }

    /** Brings the window up to date after the licence changed (sign-in, sign-out, import). */
    public void reload() {
        refreshLicenseState();
    }

    /**
     * Reads the licence in use again. Without an active licence, says so, and runs the activation
     * wizard when the user chooses to activate.
     */
    public void refreshLicenseState() {
        // The licence is read again before the check, so the dialog reflects the new state.
        BundleInfo.refreshLicense();
        if (!BundleInfo.isReadyToFinish()
                && new NoActiveLicenseDialog(shell).open() == NoActiveLicenseDialog.RETURN_CODE_ACTIVATE) {
            new WizardDialog(shell, new ActivationWizard()).open();
        }
    }

    /** Closes the selected tab; returns false when no tab is open. */
    public boolean closeActiveTab() {
        ManagedTabItem item = tabs.getActive().getActiveItem();
        if (item == null || item.isDisposed()) {
            return false;
        }
        // Returns true even when the user declines to close, since a tab was open.
        if (app.utils.TabActions.confirmClose(item)) {
            item.dispose();
        }
        return true;
    }

    private void createMenuBar() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);

        Menu file = submenu(bar, "&File");
        // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS. The "\tCtrl+N" text only
        // labels the item, and '&' marks the mnemonic letter.
        item(file, "&Connect...\tCtrl+N", SWT.MOD1 + 'N', new OwnerSelectionListenerConnections(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "&Import Connections...", 0, new OwnerSelectionListenerImport(controller));
        item(file, "E&xport Connections...", 0, new OwnerSelectionListenerExport(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "&Save\tCtrl+S", SWT.MOD1 + 'S', new ControllerSaveAdapter(controller));
        item(file, "&Close Tab\tCtrl+W", SWT.MOD1 + 'W', new ControllerCloseAdapter(controller));
        new MenuItem(file, SWT.SEPARATOR);
        item(file, "E&xit", 0, SelectionListener.widgetSelectedAdapter(e -> shell.close()));

        Menu edit = submenu(bar, "&Edit");
        item(edit, "&Copy\tCtrl+C", SWT.MOD1 + 'C', new ControllerCopyAdapter(controller));
        item(edit, "&Delete\tDel", SWT.DEL, new ControllerDeleteAdapter(controller));
        new MenuItem(edit, SWT.SEPARATOR);
        item(edit, "&Refresh\tF5", SWT.F5, new RefreshAndLayoutListener(controller));
        item(edit, "Refresh &Selected", 0, new ControllerRefreshAdapter(controller));
        new MenuItem(edit, SWT.SEPARATOR);
        item(edit, "&Options...", 0, new AppWindowOptionsListener(controller));

        Menu data = submenu(bar, "&Data");
        item(data, "&Export Data...", 0, new ControllerExportAdapter(controller));
        item(data, "Import from &JSON...", 0,
                SelectionListener.widgetSelectedAdapter(e -> controller.importData(app.task.ui.TaskKind.JSON_IMPORT)));
        item(data, "Import from Another &Collection...", 0,
                SelectionListener.widgetSelectedAdapter(e -> controller.importData(app.task.ui.TaskKind.COLLECTION_IMPORT)));
        item(data, "Import from S&QL...", 0,
                SelectionListener.widgetSelectedAdapter(e -> controller.importData(app.task.ui.TaskKind.SQL_IMPORT)));
        new MenuItem(data, SWT.SEPARATOR);
        item(data, "&SQL Connections...", 0, SelectionListener.widgetSelectedAdapter(e -> new t3.veltavio.connection.SqlConnectionDialog(shell).open()));
        item(data, "SQL &Migration (SQL to MongoDB)", 0,
                SelectionListener.widgetSelectedAdapter(e -> t3.eldanex.gui.schemamapping.QueryNameTooLongException.open(this)));
        // The Sharing menu exists only when the TEAM_SHARING flag is on.
        if (app.utils.FeatureFlag.TEAM_SHARING.isEnabled()) {
            app.sharing.ui.SharingController.fillMenu(submenu(bar, "S&haring"), shell);
        }

        Menu window = submenu(bar, "&Window");
        item(window, "&Activate Main Window", 0, new ControllerAppWindowAdapter(controller));
        item(window, "&Bring to Front", 0, new AppWindowListener(controller));
        new MenuItem(window, SWT.SEPARATOR);
        item(window, "&Operations", 0, SelectionListener.widgetSelectedAdapter(e -> openOperations()));
        item(window, "&Tasks", 0, SelectionListener.widgetSelectedAdapter(e -> TasksView.open(this)));

        Menu help = submenu(bar, "&Help");
        item(help, "&Help\tF1", SWT.F1, new OwnerSelectionListenerHelp(controller));
        TabCommands.fillTutorialMenu(submenu(help, "&Tutorials"), this);
        item(help, "&Keyboard Shortcuts", 0, new OwnerSelectionListenerShortcuts(controller));
        item(help, "Send &Feedback...", 0, new OwnerSelectionListenerFeedback(controller));
        item(help, "Check for &Updates...", 0, new OwnerSelectionListenerUpdates(controller));
        new MenuItem(help, SWT.SEPARATOR);
        item(help, "&About", 0, new OwnerSelectionListenerAbout(controller));
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        // The tool bar fills the window's width but keeps its own height.
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tool(toolBar, "Connect", new OwnerSelectionListenerConnections(controller));
        tool(toolBar, "Refresh", new RefreshAndLayoutListener(controller));
        tool(toolBar, "Export", new ControllerExportAdapter(controller));
        tool(toolBar, "Options", new AppWindowOptionsListener(controller));
    }

    private static Menu submenu(Menu bar, String text) {
        MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(header);
        header.setMenu(menu);
        return menu;
    }

    private static MenuItem item(Menu menu, String text, int accelerator, SelectionListener listener) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // Zero means no shortcut key, so setAccelerator is skipped.
        if (accelerator != 0) {
            item.setAccelerator(accelerator);
        }
        item.addSelectionListener(listener);
        return item;
    }

    private static void tool(ToolBar toolBar, String text, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(listener);
    }
}
