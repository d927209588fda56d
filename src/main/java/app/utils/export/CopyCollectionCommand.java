/*
 * Gives the connection tree two ways to reach the same background copy. copy() first has the user
 * pick a target in TargetDialog, while duplicate() picks a free name in the source database. Both
 * then go through ask(), which checks whether the target exists and whether the source has a
 * validator before showing CopyCollectionDialog. start() registers an operation and runs
 * CopyOperation.copy on its own thread, with cancelling wired to interrupting that thread.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.client.model.Filters;

import app.utils.NamedThread;
import app.utils.tree.Operations;
import eldanex.mongodb.app.ConnectionStore;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.export.collections.CollectionTreePanel;
import t3.utils.export.view.ServerChooser;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.transfer.model.TransferSettings;
import t3.utils.tree.BaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.NavigatorContentProvider;
import t3.utils.tree.containers.MongoAppController;

/**
 * The connection tree's "Copy Collection..." (into a database or collection chosen in a tree of
 * any open connection) and "Duplicate Collection..." (into a new collection of the same database):
 * the copy's options are asked in {@link CopyCollectionDialog}, the copy runs as an operation.
 */
public final class CopyCollectionCommand {

    private CopyCollectionCommand() {
    }

    /**
     * TargetDialog's connection starts as the source connection. Its database and collection
     * fields are read only after the user confirms with OK, so a cancelled dialog copies nothing.
     */
    public static void copy(Shell shell, ConnectionStore store, Operations operations, Connection source, String database, String collection) {
        TargetDialog target = new TargetDialog(shell, store, source, database, collection);
        if (target.open() == Window.OK) {
            ask(shell, operations, CopyOperation.COPY, source, database, collection, target.connection, target.database, target.collection);
        }
    }

    public static void duplicate(Shell shell, Operations operations, Connection source, String database, String collection) {
        // The existing names are listed so NameUtils.makeUnique can derive a name from
        // "<collection>_copy" against them. For "users" the candidate is "users_copy".
        List<String> taken = source.getDatabase(database).listCollectionNames().into(new ArrayList<>());
        String name = app.utils.NameUtils.makeUnique(collection + "_copy", taken);
        ask(shell, operations, CopyOperation.DUPLICATE, source, database, collection, source, database, name);
    }

    private static void ask(Shell shell, Operations operations, CopyOperation kind, Connection source, String database, String collection,
            Connection target, String targetDatabase, String targetCollection) {
        // The target's existence decides the preset mode: a COPY into a collection that is not
        // there yet opens with CREATE_NEW_TARGET instead of COPY's own default.
        boolean exists = target.getDatabase(targetDatabase).listCollectionNames().into(new ArrayList<>()).contains(targetCollection);
        // The source's options come from listCollections filtered by name. When no entry is found,
        // info is null, and then hasValidator is false so the dialog offers no validator copy.
        Document info = source.getDatabase(database).listCollections().filter(Filters.eq("name", collection)).first();
        Document options = info == null ? null : info.get("options", Document.class);
        boolean hasValidator = options != null && options.containsKey("validator");
        CopyCollectionDialog dialog = new CopyCollectionDialog(shell, targetCollection, false, true, hasValidator, kind);
        if (kind == CopyOperation.COPY && !exists) {
            dialog.setCopyMode(CopyMode.CREATE_NEW_TARGET);
        }
        dialog.setCollections(source, database, collection, target, targetDatabase, targetCollection);
        if (dialog.open() == Window.OK) {
            // Only CREATE_NEW_TARGET takes the name typed in the dialog; every other mode copies
            // into the target name chosen before the dialog opened.
            start(operations, source, database, collection, target, targetDatabase,
                    dialog.getCopyMode() == CopyMode.CREATE_NEW_TARGET ? dialog.getTargetCollectionName() : targetCollection,
                    dialog.getCopyMode(), dialog.getDocumentCopyMode(), dialog.isCopyIndexes(), dialog.isCopyValidator());
        }
    }

    /** Runs the copy in the background as an operation of the model. */
    public static t3.utils.tree.Operation start(Operations operations, Connection source, String database, String collection,
            Connection target, String targetDatabase, String targetCollection, CopyMode mode, DocumentCopyMode documentMode,
            boolean indexes, boolean validator) {
        // The operation is created before the thread so the thread can report into it and the
        // cancel handler can be attached before the copy starts.
        t3.utils.tree.Operation operation = operations.start("Copy " + database + "." + collection + " to " + targetDatabase + "."
                + targetCollection + " @ " + target.getName());
        Thread thread = new NamedThread(() -> {
            try {
                // A new TransferSettings is passed as the query, so the copy uses its defaults
                // rather than any filter chosen elsewhere.
                CopyOperation.copy(source.getDatabase(database), collection, new TransferSettings(), target.getDatabase(targetDatabase),
                        targetCollection, mode, documentMode, indexes, validator, operation);
                // The target database is invalidated only after the copy returns normally; a
                // failed copy goes straight to fail() instead.
                target.invalidate(targetDatabase);
                operation.finish();
            } catch (RuntimeException e) {
                operation.fail("Copy failed", e);
            }
        }, "Copy " + collection);
        // Cancelling only interrupts the thread; CopyOperation checks the interrupt flag before
        // each document, so the current write finishes first.
        operation.setCancelHandler(thread::interrupt);
        thread.start();
        return operation;
    }

    /** Chooses where to copy: a database (the collection keeps its name) or a collection, of any saved connection. */
    static final class TargetDialog extends BaseDialog {

        private final ConnectionStore store;
        private final java.util.UUID sourceId;
        private final String sourceDatabase;
        private final String sourceCollection;
        private CollectionTreePanel panel;
        private TreeViewer viewer;
        /**
         * These three fields are package-visible so copy() can read the user's choice after OK.
         */
        Connection connection;
        String database;
        String collection;

        TargetDialog(Shell shell, ConnectionStore store, Connection source, String sourceDatabase, String sourceCollection) {
            super(shell, "CopyTargetDialog", true);
            this.store = store;
            this.connection = source;
            this.sourceId = source.getId();
            this.sourceDatabase = sourceDatabase;
            this.sourceCollection = sourceCollection;
            setDefaultSize(450, 500);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Copy Collection '" + sourceCollection + "' To");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            // A chosen connection is looked up in the store by id. If none is found, the current
            // connection and tree stay as they are.
            new ServerChooser(area, SWT.NONE, "Target connection:", connection.getName(), () -> { }, chosen -> {
                Connection c = store.findConnection(((Connection2) chosen).getId(), true);
                if (c != null) {
                    connection = c;
                    showConnection();
                }
            });
            panel = new CollectionTreePanel(area);
            panel.setLayout(new GridLayout());
            panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            viewer = new TreeViewer(panel, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            viewer.setContentProvider(new NavigatorContentProvider(viewer));
            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((BaseNode) element).getDisplayName();
                }
            });
            panel.setTreeViewer(viewer);
            panel.createContextMenu();
            // Each selection change recomputes the target and the OK button's state through
            // choose().
            viewer.addSelectionChangedListener(e -> {
                panel.updateToolItems();
                choose(panel.getSelectedNode());
            });
            viewer.addTreeListener(new org.eclipse.jface.viewers.ITreeViewerListener() {
                @Override
                public void treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent event) {
                    // Expanding a node hands it to the panel's expandNode.
                    panel.expandNode((BaseNode) event.getElement());
                }

                @Override
                public void treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent event) {
                }
            });
            showConnection();
            return area;
        }

        private void showConnection() {
            // Resetting the input to the new connection's node discards the old tree. choose(null)
            // then clears the target, so OK stays disabled until a node is picked.
            viewer.setInput(new ArrayList<>(List.of(ConnectionNode.create(connection))));
            viewer.expandToLevel(2);
            choose(null);
        }

        private void choose(BaseNode node) {
            // The database comes from a Database node, a folder's database or a collection's
            // owner; any other node gives null, which disables OK. Without a chosen collection the
            // source's name is kept, e.g. picking database "b" for source "users" targets b.users.
            database = node instanceof Database db ? db.getName() : node instanceof MongoAppController folder ? folder.getDatabase().getName()
                    : node instanceof CollectionNode c ? c.getOwnerName() : null;
            collection = node instanceof CollectionNode c ? c.getName() : sourceCollection;
            // choose() also runs while the dialog area is being built, before the button bar
            // exists, so the button may still be null here.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(isTarget());
            }
        }

        /** A database or collection is chosen, and it is not the source collection itself. */
        private boolean isTarget() {
            // The only pair refused besides "nothing chosen" is the same connection id, database
            // and collection as the source, which would copy a collection onto itself.
            return database != null && !(connection.getId().equals(sourceId) && database.equals(sourceDatabase)
                    && collection.equals(sourceCollection));
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            getButton(IDialogConstants.OK_ID).setText("Next...");
            // The OK button is evaluated again here because the choose() call during
            // showConnection ran before the button existed.
            getButton(IDialogConstants.OK_ID).setEnabled(isTarget());
        }
    }
}
