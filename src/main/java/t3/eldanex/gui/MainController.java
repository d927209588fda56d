/*
 * Maps the main window's menu and tool bar commands onto the AppWindow. Connection commands are
 * passed to its connection store. Export and restore build units or tasks and open the operations
 * view once they start. Import opens a new tab in the active tab folder. Help, feedback and update
 * commands open addresses read from ExternalLinks. Copy and delete act on whichever control has
 * the keyboard focus. All feedback to the user goes through modal message boxes built by message.
 */
package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

import app.utils.ExternalLinks;
import t3.utils.tree.BaseNode;

/**
 * Carries out the main window's menu and tool bar commands.
 */
public class MainController {

    final AppWindow appWindow;

    MainController(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    public void showAboutDialog() {
        // Reads the Java version, SWT version and platform each time the box is shown.
        message(SWT.ICON_INFORMATION, "About",
                "Mongo Desktop\nA desktop tool for MongoDB databases.\n\nJava " + System.getProperty("java.version")
                        + ", SWT " + SWT.getVersion() + " (" + SWT.getPlatform() + ")");
    }

    public void openConnectionManager() {
        appWindow.getConnectionStore().openConnectionManager();
    }

    public void importConnections() {
        appWindow.getConnectionStore().importConnections();
    }

    public void exportConnections() {
        appWindow.getConnectionStore().exportConnections();
    }

    public void editNode(boolean hasAlias) {
        appWindow.getConnectionStore().editNode(hasAlias);
    }

    /** The listener of a connection tree node's "Edit Alias" menu item. */
    public SelectionListener nodeEditListener(BaseNode node) {
        return new OwnerSelectionListenerNode(this, node);
    }

    /**
     * Opens the export: of the active collection tab's query result, else of the collections and
     * databases chosen in the connection tree.
     */
    public void exportData() {
        t3.utils.aq.tabs.TabContentComposite content = appWindow.getActiveTabManager().getActiveContent();
        // Only a live collection result tab exports its query. In every other case the connection
        // tree selection is exported instead.
        if (content instanceof ResultsView view && !view.isDisposed()) {
            FindQuery query = view.getQuery();
            try {
                // Any RuntimeException from validate is shown in an error box and stops the export
                // before a unit is built.
                query.validate();
            } catch (RuntimeException e) {
                t3.utils.gui.dialogs.MessageBoxes.showError(appWindow.getShellInstance(), "Export", "Invalid query: " + e.getMessage());
                return;
            }
            // The unit takes the parsed filter, projection and sort, plus freshly loaded export
            // settings. Skip and limit are then written into the unit's own settings.
            t3.utils.export.units.ExportUnit unit = t3.utils.export.units.ExportUnit.forQuery(view.getConnection(), view.getDatabaseName(),
                    view.getCollectionName(), query.filter, query.projection, query.sort, app.utils.export.ExportSettings.load());
            unit.getSettings().skip = query.skip;
            unit.getSettings().limit = query.limit;
            openExport(List.of(unit));
        } else {
            // Tree nodes that are neither collections nor databases are ignored by exportNodes.
            exportNodes(appWindow.getConnectionStore().getTree().getViewer().getStructuredSelection().toList());
        }
    }

    /** Opens an import tab of the kind, its target taken from the node selected in the connection tree. */
    public void importData(app.task.ui.TaskKind kind) {
        Object node = appWindow.getConnectionStore().getTree().getViewer().getStructuredSelection().getFirstElement();
        // An empty selection or a non-BaseNode element passes null, which opens an import with no
        // target.
        importInto(kind, node instanceof BaseNode ? (BaseNode) node : null);
    }

    /**
     * Opens an import tab of the kind in the active tab folder: a JSON or collection import into
     * the collection (or database, or connection) of the node when one is given.
     */
    public t3.utils.aq.tabs.TabContentComposite importInto(app.task.ui.TaskKind kind, BaseNode node) {
        t3.utils.connman.Connection connection = node == null ? null : node.getConnection();
        // A database node gives its own name, and a collection node gives its owner's name. For
        // example, collection orders in database shop yields database shop and collection orders.
        // Any other node, such as a connection, gives null here.
        String database = node instanceof t3.utils.tree.Database db ? db.getName()
                : node instanceof t3.utils.tree.CollectionNode c ? c.getOwnerName() : null;
        String collection = node instanceof t3.utils.tree.CollectionNode c ? c.getName() : null;
        t3.utils.aq.tabs.TabManager manager = appWindow.getActiveTabManager();
        t3.utils.aq.tabs.TabFolderEx folder = manager.getActiveFolder();
        // The tab item is created first so the import content can be built into it.
        t3.utils.aq.tabs.ManagedTabItem item = manager.addItemAtEnd(folder);
        item.setShowClose(true);
        t3.utils.aq.tabs.TabContentComposite content;
        switch (kind) {
        case JSON_IMPORT:
            item.setText("JSON Import");
            content = t3.utils.export.collectionimport.JsonImportTab.createFromTask(folder, item, connection, database, collection);
            break;
        case COLLECTION_IMPORT:
            item.setText("Collection Import");
            content = t3.utils.export.collectionimport.CollectionImportTab.createFromConnection(folder, item, connection, database,
                    collection);
            break;
        // Any other kind opens an SQL import with no connection or target, and the node is
        // ignored.
        default:
            content = t3.utils.export.sqlimport.SqlImportTab.create(folder, item, null, null, null);
        }
        item.setControl(content);
        // The new tab is selected only after its control is attached.
        manager.selectItem(item);
        return content;
    }

    /** Opens the export of the collections and databases among the tree nodes. */
    public void exportNodes(List<?> nodes) {
        // The settings are loaded once and shared by every unit built in this call.
        app.utils.export.ExportSettings settings = app.utils.export.ExportSettings.load();
        List<t3.utils.export.units.ExportUnit> units = new ArrayList<>();
        for (Object node : nodes) {
            if (node instanceof t3.utils.tree.CollectionNode c) {
                units.add(t3.utils.export.units.ExportUnit.forCollection(c.getConnection(), c.getOwnerName(), c.getName(), settings));
            } else if (node instanceof t3.utils.tree.Database db) {
                units.add(t3.utils.export.units.ExportUnit.forDatabase(db.getConnection(), db.getName(), settings));
            }
        }
        // This is empty when the nodes contain no collection or database, for example when only
        // connections are selected.
        if (units.isEmpty()) {
            message(SWT.ICON_INFORMATION, "Export Data",
                    "Choose the collections or databases to export in the connection tree, or open a collection tab to export the result of its query.");
        } else {
            openExport(units);
        }
    }

    private void openExport(List<t3.utils.export.units.ExportUnit> units) {
        // The operations view opens only when the dialog returns OK.
        if (new t3.utils.export.units.ExportUnitsDialog(appWindow.getShellInstance(), units, app.utils.export.ExportSettings.load(),
                appWindow.getOperations()).open() == org.eclipse.jface.window.Window.OK) {
            appWindow.openOperations();
        }
    }

    /** Asks for a dump folder (the dump tool's .bson files of a database) and restores it into the database. */
    public void restoreDump(t3.utils.tree.Database database) {
        org.eclipse.swt.widgets.DirectoryDialog dialog = new org.eclipse.swt.widgets.DirectoryDialog(appWindow.getShellInstance());
        dialog.setText("Restore Dump into " + database.getName());
        dialog.setMessage("The folder of a dumped database (its .bson files):");
        String folder = dialog.open();
        // A null result means the folder dialog was cancelled.
        if (folder == null) {
            return;
        }
        // Yes replaces collections of the same names and No appends documents to them. Any other
        // answer is checked against SWT.CANCEL next.
        int answer = new MessageBox(appWindow.getShellInstance(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL) {
            {
                setText("Restore Dump");
                setMessage("Replace the collections of the same names (Yes), or add the documents to them (No)?");
            }

            @Override
            protected void checkSubclass() {
            }
        }.open();
        if (answer == SWT.CANCEL) {
            return;
        }
        try {
            // The last argument is true only for No, which adds to the existing collections
            // instead of replacing them.
            t3.utils.transfer.DumpRestore.start(appWindow.getOperations(), database.getConnection(), database.getName(),
                    java.nio.file.Path.of(folder), answer == SWT.NO);
            appWindow.openOperations();
        } catch (java.io.IOException e) {
            // An IOException from starting the restore is reported with its message, and the
            // operations view is not opened.
            message(SWT.ICON_ERROR, "Restore Dump", "The folder cannot be read: " + e.getMessage());
        }
    }

    /** Saves what the active tab holds (a collection tab: its query). */
    public void save() {
        // TabCommands.save returns false when the active tab has nothing it can save.
        if (!TabCommands.save(appWindow)) {
            message(SWT.ICON_INFORMATION, "Save", "The active tab has nothing to save.");
        }
    }

    MainController getMainController() {
        return this;
    }

    /** The tree node of the open connection of that name, null when none is open. */
    public t3.utils.tree.ConnectionNode findConnection(String connectionName) {
        for (t3.utils.tree.ConnectionNode node : appWindow.getConnectionStore().getTree().getConnectionNodes()) {
            // Nodes with no connection are skipped, and the first node whose connection name
            // matches wins.
            if (node.getConnection() != null && node.getConnection().getName().equals(connectionName)) {
                return node;
            }
        }
        return null;
    }

    /** Selects the collection in the connection tree and shows it. */
    public void selectCollection(t3.utils.tree.CollectionNode collection) {
        // The true argument also scrolls the tree so the selected node is visible.
        appWindow.getConnectionStore().getTree().getViewer()
                .setSelection(new org.eclipse.jface.viewers.StructuredSelection(collection), true);
    }

    public void openHelp() {
        // The first argument is the key suffix that ExternalLinks looks up. The second is the word
        // used in the warning.
        openLink("help", "help");
    }

    public void openFeedback() {
        openLink("feedback", "feedback");
    }

    public void checkForUpdates() {
        openLink("updates", "updates");
    }

    /** Lists the keyboard shortcuts of the main window's menu. */
    public void showKeyboardShortcuts() {
        List<String> lines = new ArrayList<>();
        // Starts from the menu bar. A shell without one gives an empty list and an empty message
        // box.
        collectShortcuts(appWindow.getShellInstance().getMenuBar(), lines);
        message(SWT.ICON_INFORMATION, "Keyboard Shortcuts", String.join("\n", lines));
    }

    /** Opens a copy of the active tab (a double click on a tab). */
    public void openNewTab() {
        if (!TabCommands.openNewTab(appWindow)) {
            message(SWT.ICON_INFORMATION, "New Tab", "The active tab cannot be opened again.");
        }
    }

    public void close() {
        appWindow.closeActiveTab();
    }

    /** Copies the selection of the focused text control to the clipboard. */
    public void copy() {
        Control focus = appWindow.getShellInstance().getDisplay().getFocusControl();
        if (focus instanceof Text text) {
            text.copy();
        } else if (focus instanceof StyledText styled) {
            styled.copy();
        } else if (focus instanceof Combo combo) {
            combo.copy();
        }
    }

    /** Deletes the selection of the focused editable text control, or the character after the caret. */
    public void delete() {
        Control focus = appWindow.getShellInstance().getDisplay().getFocusControl();
        // A read-only Text is left alone. An empty selection is widened by one character, so
        // inserting "" removes the character after the caret.
        if (focus instanceof Text text && text.getEditable()) {
            Point selection = text.getSelection();
            if (selection.x == selection.y) {
                text.setSelection(selection.x, selection.x + 1);
            }
            text.insert("");
        } else if (focus instanceof StyledText styled && styled.getEditable()) {
            // StyledText has its own delete-next action, so no selection handling is needed.
            styled.invokeAction(ST.DELETE_NEXT);
        }
    }

    /** Reads the selected connection tree nodes (or all connections) again from the server. */
    public void refresh() {
        appWindow.getConnectionStore().getTree().refresh();
        // The shell is redrawn after the tree is reread.
        appWindow.getShellInstance().redraw();
    }

    public void updateLayout() {
        // Both true arguments make every descendant lay out again and drop cached sizes.
        appWindow.getShellInstance().layout(true, true);
    }

    private static void collectShortcuts(Menu menu, List<String> lines) {
        if (menu == null) {
            return;
        }
        for (MenuItem item : menu.getItems()) {
            // Submenus are visited before the item's own text is read, so the shortcuts inside a
            // cascade come before that cascade item.
            collectShortcuts(item.getMenu(), lines);
            String text = item.getText();
            int tab = text.indexOf('\t');
            // Only items whose text has a tab after at least one character list a shortcut. For
            // example, "&Save...\tCtrl+S" becomes "Ctrl+S", a tab, then "Save".
            if (tab > 0) {
                lines.add(text.substring(tab + 1) + "\t" + text.substring(0, tab).replace("&", "").replace("...", ""));
            }
        }
    }

    private void openLink(String property, String what) {
        String address = ExternalLinks.address(property);
        // A null or blank address shows a warning that names both the settings file key and the -D
        // system property.
        if (address == null || address.isBlank()) {
            message(SWT.ICON_WARNING, "No address", "No address is set for " + what + " (setting " + ExternalLinks.SETTING_PREFIX + property + " in the settings file, or -D"
                    + ExternalLinks.PROPERTY_PREFIX + property + ").");
        } else if (!Program.launch(address)) {
            message(SWT.ICON_ERROR, "Cannot open link", "No program could open " + address + ".");
        }
    }

    private void message(int icon, String title, String text) {
        // The box is modal on the main shell, and OK is its only button.
        MessageBox box = new MessageBox(appWindow.getShellInstance(), icon | SWT.OK);
        box.setText(title);
        box.setMessage(text);
        box.open();
    }
}
