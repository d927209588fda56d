/*
 * Shows the registry's saved connections in a three-column table and runs the add, edit, delete
 * and copy-as-URI actions against the registry, reloading the table after each change. New and
 * edited settings go through ConnectionSettingsDialog and are saved only when it returns OK. An
 * edit works on a copy, which then replaces the original by id. Connect or a double click stores
 * the selected row in selected before the dialog closes, and closeDialog ends with CANCEL.
 */
package t3.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * The connection manager: lists the saved connections with their servers and lets the user
 * add, edit, delete and copy them as a URI. "Connect" (or a double click) closes the dialog with
 * the selected connection.
 */
public class ConnectionManagerDialog extends BaseDialog implements CloseableView {

    private final ConnectionRegistry registry;
    private final String defaultUri;
    TableViewer viewer;
    /**
     * Set by okPressed; null unless a row was selected when Connect was pressed.
     */
    private Connection2 selected;

    /**
     * @param defaultUri the address offered for a new connection (the program's MongoDB
     *                   setting); may be empty
     */
    public ConnectionManagerDialog(Shell parent, ConnectionRegistry registry, String defaultUri) {
        super(parent, "ConnectionManagerDialog", true);
        this.registry = registry;
        this.defaultUri = defaultUri;
        setTitle("Connection Manager");
    }

    /** The connection chosen with "Connect", or null. */
    public Connection2 getSelected() {
        return selected;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        viewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        // The table takes the first grid column and spans five rows, so the four buttons stack in
        // the second column beside it.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5);
        data.widthHint = 520;
        data.heightHint = 260;
        viewer.getTable().setLayoutData(data);
        column("Name", 200, c -> c.getName());
        column("Server", 200, Connection2::getServerName);
        // Without a mechanism this shows "TLS" or nothing; otherwise it shows the user and the
        // mechanism's label, e.g. "admin@" followed by the label.
        column("Security", 110, c -> c.getAuthMechanism() == AuthMechanism.NONE ? (c.isTls() ? "TLS" : "")
                : c.getUsername() + "@" + c.getAuthMechanism().getLabel());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A double click runs the same path as Connect.
        viewer.addDoubleClickListener(e -> okPressed());
        button(area, "New Connection...", this::newConnection);
        button(area, "Edit...", this::editConnection);
        button(area, "Delete", this::deleteConnection);
        button(area, "Copy as URI...", this::copyUri);
        return area;
    }

    private void column(String title, int width, java.util.function.Function<Connection2, String> text) {
        TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
        col.getColumn().setText(title);
        col.getColumn().setWidth(width);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((Connection2) element);
            }
        });
    }

    private void button(Composite parent, String text, Runnable action) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        b.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Connect", true);
        Button close = createButton(parent, IDialogConstants.CLIENT_ID, IDialogConstants.CLOSE_LABEL, false);
        close.addSelectionListener(new CloseDialogSelectionListener(this));
    }

    @Override
    protected void initializeValues() {
        reload();
        super.initializeValues();
    }

    private void reload() {
        // getAll returns a copy, so the table doesn't see registry changes until the next reload.
        viewer.setInput(registry.getAll());
    }

    private Connection2 current() {
        // The first element of the single-row selection, or null when nothing is selected.
        return (Connection2) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    @Override
    public void closeDialog() {
        // CANCEL tells the caller that no connection was chosen.
        setReturnCode(CANCEL);
        close();
    }

    @Override
    protected void okPressed() {
        // A null selection keeps the dialog open after the message.
        selected = current();
        if (selected == null) {
            MessageBoxes.showInfo(getShell(), "Connect", "Select the connection to open.");
            return;
        }
        super.okPressed();
    }

    /**
     * Asks for a connection string (offering the program's MongoDB address) or a manual set-up,
     * then for the settings, and saves the new connection.
     */
    void newConnection() {
        NewConnectionDialog uriDialog = new NewConnectionDialog(getShell());
        // create builds the widgets first, so uriText can be filled before open shows the dialog.
        uriDialog.create();
        uriDialog.uriText.setText(defaultUri == null ? "" : defaultUri);
        if (uriDialog.open() != IDialogConstants.OK_ID) {
            return;
        }
        Connection2 settings;
        try {
            // A null URI means a manual set-up with empty settings; a string the driver rejects
            // throws IllegalArgumentException, which is reported below.
            settings = uriDialog.getConnectionUri() != null ? Connection2.fromUri(uriDialog.getConnectionUri()) : new Connection2();
        } catch (IllegalArgumentException e) {
            MessageBoxes.showError(getShell(), "New Connection", "The connection string is not valid:\n\n" + e.getMessage());
            return;
        }
        // Empty when the string had no hosts, or for a manual set-up, since fromUri names the
        // connection after its first server.
        if (settings.getName().isEmpty()) {
            settings.setName("New Connection");
        }
        if (new ConnectionSettingsDialog(getShell(), settings).open() == IDialogConstants.OK_ID) {
            // The new object has its own random id, so save adds it instead of replacing an
            // existing entry.
            registry.save(settings);
            reload();
        }
    }

    private void editConnection() {
        Connection2 c = current();
        if (c == null) {
            return;
        }
        // Editing a copy leaves the listed and saved object unchanged on Cancel; on OK, save
        // replaces the original because equality is by id.
        Connection2 copy = c.copy();
        if (new ConnectionSettingsDialog(getShell(), copy).open() == IDialogConstants.OK_ID) {
            registry.save(copy);
            reload();
        }
    }

    private void deleteConnection() {
        Connection2 c = current();
        // Removal is by id and writes the connections file at once.
        if (c != null && MessageBoxes.confirm(getShell(), "Delete Connection", "Delete the connection '" + c.getName() + "'?")) {
            registry.remove(c.getId());
            reload();
        }
    }

    private void copyUri() {
        Connection2 c = current();
        if (c != null) {
            new UriExportDialog(getShell(), c).open();
        }
    }
}
