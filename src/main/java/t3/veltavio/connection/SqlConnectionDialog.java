/*
 * Shows saved connection settings in a list beside an edit form and a tree. Selecting a list entry
 * fills the form through show, which also records that entry as current. Save builds new settings
 * from the form, passes the current entry's id on, and reloads the list. Browse saves first, then
 * connects with the saved settings and fills the tree with each schema and its tables.
 */
package t3.veltavio.connection;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlTable;

/** The SQL connections: add, change or remove saved ones, and browse the schemas and tables of one. */
public class SqlConnectionDialog extends BaseDialog {
    private org.eclipse.swt.widgets.List list;
    private Text name, host, port, user, password, database;
    private Combo format;
    private Tree tables;
    /**
     * Same order as the list widget's items, because reload rebuilds both together, so a list
     * selection index is also an index into this list.
     */
    private List<ConnectionConfig> configs;
    /**
     * The saved entry the form edits, or null for a new one; save and delete act on it.
     */
    private ConnectionConfig current;

    public SqlConnectionDialog(Shell shell) {
        super(shell, true);
        setTitle("SQL Connections");
        setDefaultSize(820, 480);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        ((GridData) list.getLayoutData()).widthHint = 160;
        // A negative index means nothing is selected, which shows an empty form for a new
        // connection.
        list.addListener(SWT.Selection, e -> show(list.getSelectionIndex() < 0 ? null : configs.get(list.getSelectionIndex())));
        Composite form = new Composite(area, SWT.NONE);
        form.setLayout(new GridLayout(2, false));
        form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        name = field(form, "Name:", SWT.NONE);
        new Label(form, SWT.NONE).setText("Server:");
        format = new Combo(form, SWT.READ_ONLY);
        for (SqlFormat f : SqlFormat.values()) {
            format.add(f.getDisplayName());
        }
        // Choosing a server replaces any typed port with that format's default; the combo items
        // were added in SqlFormat.values() order, so the selection index maps straight back to the
        // format.
        format.addListener(SWT.Selection, e -> port.setText(String.valueOf(SqlFormat.values()[format.getSelectionIndex()].getDefaultPort())));
        host = field(form, "Host:", SWT.NONE);
        port = field(form, "Port:", SWT.NONE);
        user = field(form, "User:", SWT.NONE);
        password = field(form, "Password:", SWT.PASSWORD);
        database = field(form, "Database:", SWT.NONE);
        Composite buttons = new Composite(form, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(4, true));
        button(buttons, "New", () -> show(null));
        button(buttons, "Save", this::save);
        button(buttons, "Delete", this::delete);
        button(buttons, "Browse", this::browse);
        tables = new Tree(area, SWT.BORDER);
        tables.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        reload();
        // Opens on the first saved connection, or on an empty form when there are none.
        show(configs.isEmpty() ? null : configs.get(0));
        return area;
    }

    private static Text field(Composite form, String label, int style) {
        new Label(form, SWT.NONE).setText(label);
        Text text = new Text(form, SWT.BORDER | style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ((GridData) text.getLayoutData()).widthHint = 200;
        return text;
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        b.addListener(SWT.Selection, e -> action.run());
    }

    private void reload() {
        configs = ConnectionConfig.loadAll();
        list.setItems(configs.stream().map(ConnectionConfig::getName).toArray(String[]::new));
    }

    private void show(ConnectionConfig c) {
        current = c;
        // Defaults for a new connection: PostgreSQL on localhost port 5432, with all other fields
        // empty.
        ConnectionConfig v = c != null ? c : new ConnectionConfig("", SqlFormat.POSTGRESQL, "localhost", 5432, "", "", "");
        name.setText(v.getName());
        // The combo items follow SqlFormat.values() order, so the ordinal equals the item index.
        format.select(v.getDialect().ordinal());
        host.setText(v.getHost());
        port.setText(String.valueOf(v.getPort()));
        user.setText(v.user());
        password.setText(v.password().plainText());
        database.setText(v.databaseName());
        tables.removeAll();
        if (c == null) {
            list.deselectAll();
        }
    }

    /**
     * Returns false only when the port is not an integer, e.g. "54 32" or empty, after showing an
     * error. Surrounding spaces are trimmed from every field except the password.
     */
    private boolean save() {
        int p;
        try {
            p = Integer.parseInt(port.getText().trim());
        } catch (NumberFormatException e) {
            MessageBoxes.showError(getShell(), "SQL connection", "The port must be a number.");
            return false;
        }
        ConnectionConfig c = new ConnectionConfig(name.getText().trim(), SqlFormat.values()[format.getSelectionIndex()], host.getText().trim(), p,
                user.getText().trim(), password.getText(), database.getText().trim());
        if (current != null) {
            // Only an entry being edited passes its id on; for a new connection (current is null)
            // the settings keep their own.
            c.keepId(current);
        }
        ConnectionConfig.save(c);
        reload();
        // indexOf finds the reloaded copy through ConnectionConfig equality; with no match it
        // gives -1, which SWT's select ignores, so no entry is selected.
        list.select(configs.indexOf(c));
        // The just-saved settings become current, so a following Browse or Delete uses them.
        current = c;
        return true;
    }

    private void delete() {
        if (current != null) {
            ConnectionConfig.remove(current.getId());
            reload();
            show(null);
        }
    }

    /** Connects with the saved settings and lists the schemas with their tables. */
    private void browse() {
        // Saving first makes the connection use exactly what the form shows and sets current; a
        // bad port stops here with its error already shown.
        if (!save()) {
            return;
        }
        tables.removeAll();
        // try-with-resources closes the connection even when listing fails part-way; the tree
        // keeps the schemas added before the error.
        try (SqlConnection connection = SqlConnection.open(current)) {
            for (String schema : connection.listSchemas()) {
                TreeItem s = new TreeItem(tables, SWT.NONE);
                s.setText(schema);
                for (SqlTable t : connection.listTables(schema)) {
                    new TreeItem(s, SWT.NONE).setText(t.getName());
                }
                s.setExpanded(true);
            }
        } catch (SqlExecutionException e) {
            MessageBoxes.showError(getShell(), "SQL connection", e.getMessage());
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only one button, Close, carrying the OK id as the default button.
        createButton(parent, org.eclipse.jface.dialogs.IDialogConstants.OK_ID, "Close", true);
    }
}
