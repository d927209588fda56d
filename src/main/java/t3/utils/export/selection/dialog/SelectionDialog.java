/*
 * Lets the user pick a connection, a database and a collection through three chained combos.
 * Choosing a connection opens it and fills the database list, choosing a database fills the
 * collection list, and OK builds a CollectionRef from the opened connection and the chosen or
 * typed names. The open Connection is the state these steps share, so the database and collection
 * lists come from the last connection chosen. In TARGET mode the name combos take free text; in
 * SOURCE mode they are read-only.
 */
package t3.utils.export.selection.dialog;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.refs.CollectionRef;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Picks the source or the target collection of an import: a saved connection (opened when chosen),
 * a database and a collection. A target's database and collection may be new names; a new target
 * takes the source's names at first.
 */
public class SelectionDialog extends Dialog {

    private final CollectionRef source;
    private final CollectionRef current;
    private final PickMode mode;
    /**
     * Fixed when the dialog is built; the connection combo's indexes map one-to-one onto this
     * list.
     */
    private final List<Connection2> connections = ConnectionRegistry.getInstance().getAll();
    /**
     * Must be set before the dialog opens, because configureShell reads it when the shell is
     * created.
     */
    private String title = "Select collection";
    private Combo connectionCombo;
    private Combo databaseCombo;
    private Combo collectionCombo;
    /**
     * The connection opened for the current combo choice, or null when none is chosen or opening
     * failed; databaseChosen and okPressed both depend on it.
     */
    private Connection connection;
    private CollectionRef selection;

    public SelectionDialog(Shell parent, CollectionRef source, CollectionRef current, PickMode mode) {
        super(parent);
        this.source = source;
        this.current = current;
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        // A target's names may be new, so those combos are editable; a source must already exist.
        int nameStyle = mode == PickMode.TARGET ? SWT.DROP_DOWN : SWT.READ_ONLY;
        connectionCombo = combo(area, "Connection:", SWT.READ_ONLY);
        databaseCombo = combo(area, "Database:", nameStyle);
        collectionCombo = combo(area, "Collection:", nameStyle);
        connections.forEach(c -> connectionCombo.add(c.getName()));
        connectionCombo.addListener(SWT.Selection, e -> connectionChosen());
        databaseCombo.addListener(SWT.Selection, e -> databaseChosen());
        CollectionRef start = current;
        // A target with no collection yet starts from the source's names and keeps the current
        // connection if there is one. For example, source db1.orders and no current target select
        // no connection, so the editable combos are just typed in with db1 and orders.
        if (mode == PickMode.TARGET && source != null && (current == null || current.getCollection() == null)) {
            start = new CollectionRef(current == null ? null : current.getConnectionId(), source.getDatabase(), source.getCollection());
        }
        if (start != null) {
            // connectionChosen is called directly because select() does not fire a Selection
            // event, and it loads the databases that the select below needs.
            for (int i = 0; i < connections.size(); i++) {
                if (connections.get(i).getId().equals(start.getConnectionId())) {
                    connectionCombo.select(i);
                    connectionChosen();
                }
            }
            // The order matters: databases must be listed before one is selected, and
            // databaseChosen must run before the collection is selected so that its list is
            // filled.
            select(databaseCombo, start.getDatabase());
            databaseChosen();
            select(collectionCombo, start.getCollection());
        }
        return area;
    }

    private static Combo combo(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 280;
        combo.setLayoutData(data);
        return combo;
    }

    /**
     * An unknown name is typed in only on editable combos, so a read-only source combo stays empty
     * when a saved name is no longer listed.
     */
    private static void select(Combo combo, String name) {
        if (name == null) {
            return;
        }
        int index = combo.indexOf(name);
        if (index >= 0) {
            combo.select(index);
        } else if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
            combo.setText(name);
        }
    }

    /** Opens the chosen connection and offers its databases. */
    private void connectionChosen() {
        // Both lists are cleared first, so names from the previous connection never survive a
        // switch.
        databaseCombo.removeAll();
        collectionCombo.removeAll();
        int index = connectionCombo.getSelectionIndex();
        try {
            // A failure leaves connection null, so the database list stays empty and OK is refused
            // until another connection opens.
            connection = index < 0 ? null : AppWindow.getInstance().getConnectionStore().findConnection(connections.get(index).getId(), true);
        } catch (RuntimeException e) {
            connection = null;
            MessageBoxes.showError(getShell(), title, "The connection cannot be opened: " + e.getMessage());
        }
        if (connection != null) {
            connection.getDatabaseNames().forEach(databaseCombo::add);
        }
    }

    /** Offers the collections of the chosen database. */
    private void databaseChosen() {
        // getText also covers a typed name; collections load only for a database the connection
        // lists, so a new target database leaves the collection combo empty for free typing.
        String database = databaseCombo.getText();
        collectionCombo.removeAll();
        if (connection != null && connection.getDatabaseNames().contains(database)) {
            connection.loadCollectionNames(database, false, null, false).forEach(collectionCombo::add);
        }
    }

    @Override
    protected void okPressed() {
        String database = databaseCombo.getText().trim();
        String collection = collectionCombo.getText().trim();
        // The names are trimmed, so blank input counts as missing; returning without
        // super.okPressed keeps the dialog open.
        if (connection == null || database.isEmpty() || collection.isEmpty()) {
            MessageBoxes.showError(getShell(), title, "Choose a connection, a database and a collection.");
            return;
        }
        // The id comes from the opened connection rather than from the combo index.
        selection = new CollectionRef(connection.getId(), database, collection);
        super.okPressed();
    }

    /** The chosen collection; null unless the dialog ended with OK. */
    public CollectionRef getSelection() {
        return selection;
    }
}
