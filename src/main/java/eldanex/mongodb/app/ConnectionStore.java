package eldanex.mongodb.app;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

import t3.eldanex.gui.AppWindow;
import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManagerDialog;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.TreeOwner;
import t3.utils.tree.ViewNode;

/**
 * The program's connections: opens saved connections into the connection tree, finds open ones
 * by id, and runs the connection manager, import and export, and the tree's server-side edits.
 * The saved settings themselves live in the {@link ConnectionRegistry}.
 */
public class ConnectionStore {

    final AppWindow appWindow;
    private final TreeOwner tree;
    /**
     * Ids marked removed; entries are added and looked up, never taken out.
     */
    private final Set<UUID> removed = new HashSet<>();

    public ConnectionStore(AppWindow appWindow) {
        this.appWindow = appWindow;
        this.tree = new TreeOwner(appWindow.getNavigatorArea(), this);
    }

    public TreeOwner getTree() {
        return tree;
    }

    /** Whether a command reply reports a failure (ok is not 1). */
    public static boolean isErrorResponse(Document response) {
        // A null reply, or one without ok, counts as a failure.
        Object ok = response == null ? null : response.get("ok");
        // ok 1 or 1.0 is success; 0, or an ok that is not a Number, is a failure.
        return !(ok instanceof Number n && n.doubleValue() == 1.0);
    }

    /** The saved connection settings. */
    public ConnectionRegistry getConnectionStore() {
        return ConnectionRegistry.getInstance();
    }

    /** The open connections. */
    public List<Connection> getConnections() {
        return getConnectionStore().getOpenConnections();
    }

    /**
     * The open connection of that id; with connect set, a saved connection that is not open is
     * opened (on the calling thread) and shown in the tree. Null when there is none.
     */
    public Connection findConnection(UUID id, boolean connect) {
        Connection open = getConnectionStore().getOpenConnection(id);
        // Without connect, only an already open connection is returned; a saved one is never
        // opened.
        if (open != null || !connect) {
            return open;
        }
        Connection2 settings = getConnectionStore().find(id);
        if (settings == null) {
            return null;
        }
        Connection c = new Connection(settings);
        // A failure to connect is thrown to the caller before anything is registered.
        c.connect();
        getConnectionStore().register(c);
        // The tree is changed on the UI thread and later than this call, though the connection is
        // registered already.
        appWindow.getShellInstance().getDisplay().asyncExec(() -> tree.addConnection(c));
        return c;
    }

    public Connection getConnection(UUID id, boolean connect) {
        return findConnection(id, connect);
    }

    public boolean isRemoved(UUID id) {
        return removed.contains(id);
    }

    public void markRemoved(UUID id) {
        removed.add(id);
    }

    /** Opens the connection in the background and adds it to the tree, or shows why it failed. */
    public void connect(Connection2 settings) {
        Connection open = getConnectionStore().getOpenConnection(settings.getId());
        // An already open connection is selected in the tree, not opened a second time.
        if (open != null) {
            tree.select(open);
            return;
        }
        Connection c = new Connection(settings);
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public String getTitle() {
                return "Connect to " + settings.getName();
            }

            @Override
            public void runInBackground() {
                c.connect();
            }
        }, null, new UiTask() {
            @Override
            public void run() {
                // Registration and the tree entry happen only on success, so a failed connection
                // is never registered.
                if (hasFailed()) {
                    appWindow.showError(getFailure());
                } else {
                    getConnectionStore().register(c);
                    tree.addConnection(c);
                }
            }
        });
    }

    /** Closes an open connection and takes it out of the tree. */
    public void disconnect(Connection connection) {
        // The node leaves the tree before the connection is closed.
        tree.removeConnection(connection);
        connection.close();
    }

    /** The connection manager: lists the saved connections; the chosen one is connected. */
    public void openConnectionManager() {
        ConnectionManagerDialog dialog = new ConnectionManagerDialog(appWindow.getShellInstance(), getConnectionStore(),
                appWindow.getServerUri());
        // Cancelling, or confirming with nothing selected, does nothing.
        if (dialog.open() == IDialogConstants.OK_ID && dialog.getSelected() != null) {
            connect(dialog.getSelected());
        }
    }

    /** Lets the user pick a saved connection and returns it opened, or null. */
    public Connection chooseConnection(boolean connectedOnly) {
        ConnectionManagerDialog dialog = new ConnectionManagerDialog(appWindow.getShellInstance(), getConnectionStore(),
                appWindow.getServerUri());
        // Cancelled, or nothing chosen.
        if (dialog.open() != IDialogConstants.OK_ID || dialog.getSelected() == null) {
            return null;
        }
        try {
            // connectedOnly returns only an already open connection; otherwise a saved one is
            // opened here on the calling thread.
            return findConnection(dialog.getSelected().getId(), !connectedOnly);
        } catch (RuntimeException e) {
            appWindow.showError(e);
            return null;
        }
    }

    /**
     * Lets the user pick a saved SQL connection and returns it opened, or null (cancelled, or the
     * failure shown).
     */
    public t3.veltavio.connection.SqlConnection chooseSqlConnection(t3.utils.connman.ConnectionPurpose purpose) {
        List<t3.veltavio.connection.ConnectionConfig> configs = t3.veltavio.connection.ConnectionConfig.loadAll();
        // The labels follow the order of configs, so the chosen index maps straight back to its
        // config.
        int chosen = MessageBoxes.chooseItem(appWindow.getShellInstance(), purpose.getTitle(),
                configs.stream().map(c -> c.getName() + "  (" + c.getDescription(false) + ")").toList());
        // A negative index means nothing was chosen.
        if (chosen < 0) {
            return null;
        }
        try {
            return t3.veltavio.connection.SqlConnection.open(configs.get(chosen));
        } catch (Exception e) {
            appWindow.showError(e);
            return null;
        }
    }

    /** Saves the connections of a file the user picks; returns how many were imported. */
    public int importConnections() {
        FileDialog fd = new FileDialog(appWindow.getShellInstance(), SWT.OPEN);
        fd.setText("Import Connections");
        // "*" also allows files with other extensions to be picked.
        fd.setFilterExtensions(new String[] {"*.json", "*"});
        String file = fd.open();
        // 0 when the dialog is cancelled, and also when the import fails.
        if (file == null) {
            return 0;
        }
        try {
            int n = getConnectionStore().importFrom(Path.of(file)).size();
            appWindow.showInfo("Import Connections", n + " connection(s) imported.");
            return n;
        } catch (RuntimeException e) {
            appWindow.showError(e);
            return 0;
        }
    }

    /** Writes all saved connections, without passwords, to a file the user picks. */
    public void exportConnections() {
        FileDialog fd = new FileDialog(appWindow.getShellInstance(), SWT.SAVE);
        fd.setText("Export Connections");
        fd.setFilterExtensions(new String[] {"*.json"});
        fd.setFileName("connections.json");
        // SWT then asks before replacing an existing file.
        fd.setOverwrite(true);
        String file = fd.open();
        if (file == null) {
            return;
        }
        try {
            List<Connection2> all = getConnectionStore().getAll();
            ConnectionRegistry.exportTo(Path.of(file), all);
            appWindow.showInfo("Export Connections", all.size() + " connection(s) exported (without passwords).");
        } catch (RuntimeException e) {
            appWindow.showError(e);
        }
    }

    /** Asks for the alias of the selected tree node and sets it (an empty alias clears it). */
    public void editNode(boolean hasAlias) {
        tree.editSelectedAlias(hasAlias);
    }

    public void renameView(ViewNode view) {
        ViewRenamer.renameView(appWindow, view);
    }

    /** Asks for a new name and renames the collection on the server (renameCollection). */
    public void renameCollection(CollectionNode collection) {
        Connection connection = collection.getConnection();
        InputDialog dialog = new InputDialog(appWindow.getShellInstance(), "Rename Collection",
                "Rename collection '" + collection.getOwnerName() + "." + collection.getName() + "' to:",
                collection.getName(), s -> s.isBlank() ? "Enter a name" : null);
        if (dialog.open() != IDialogConstants.OK_ID || dialog.getValue().equals(collection.getName())) {
            return;
        }
        // The comparison above uses the untrimmed text; the name sent to the server is trimmed.
        String newName = dialog.getValue().trim();
        String db = collection.getOwnerName();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void runInBackground() {
                // renameCollection runs against the admin database with full namespaces: renaming
                // shop.orders to sales sends "shop.orders" with to "shop.sales".
                Document res = connection.getDatabase("admin").runCommand(new Document("renameCollection",
                        db + "." + collection.getName()).append("to", db + "." + newName));
                if (isErrorResponse(res)) {
                    // The reply is thrown so the completion task sees a failure, with the server's
                    // JSON as the message.
                    throw new IllegalArgumentException(res.toJson());
                }
            }
        }, null, new RenameViewTask(this, collection, newName, connection, collection.getDatabase()));
    }

    /** Hides or unhides an index on the server (collMod) and marks its node. */
    public void setIndexHidden(IndexNode index, boolean hidden) {
        // The node is marked only after the server has accepted the change.
        TaskRunner.execute(new HiddenUpdateTask(this, List.of(index), index.getConnection(), hidden), null, new UiTask() {
            @Override
            public void run() {
                if (hasFailed()) {
                    appWindow.showError(getFailure());
                } else {
                    index.setHidden(hidden);
                    tree.indexChanged(index);
                }
            }
        });
    }
}
