/*
 * Lays out a read-only field with a Choose button for the table a SQL import reads. A click asks
 * the listener for the open SQL connection, lists the tables of each of its schemas, lets the user
 * pick one in a dialog and reports its schema and name back with a null database. The field's text
 * changes only through select and clear, which the listener's side calls once it has stored the
 * choice.
 */
package t3.utils.export.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.MessageBoxes;
import t3.veltavio.SqlTable;
import t3.veltavio.connection.SqlConnection;

/** The table a SQL import reads, chosen among the tables of its SQL connection. */
public class SqlTableSelector extends Composite {

    /** Where the tables come from and who hears of the chosen one. */
    public interface Listener {
        /** The open SQL connection; null while there is none. */
        SqlConnection getConnection();

        void tableChosen(String schema, String database, String table);
    }

    private final Text text;

    public SqlTableSelector(Composite parent, Listener listener) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        text = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 220;
        text.setLayoutData(data);
        Button choose = new Button(this, SWT.PUSH);
        choose.setText("Choose...");
        choose.addListener(SWT.Selection, e -> choose(listener));
    }

    /**
     * Stops with an error box when the listener has no open connection, before any listing is
     * tried.
     */
    private void choose(Listener listener) {
        SqlConnection connection = listener.getConnection();
        if (connection == null) {
            MessageBoxes.showError(getShell(), "Source table", "Choose the source SQL connection first.");
            return;
        }
        List<SqlTable> tables = new ArrayList<>();
        try {
            // Tables are gathered schema by schema in listing order, so a dialog index picks the
            // matching entry of tables.
            for (String schema : connection.listSchemas()) {
                tables.addAll(connection.listTables(schema));
            }
        } catch (Exception e) {
            MessageBoxes.showError(getShell(), "Source table", e.getMessage());
            return;
        }
        // The items read "schema.name"; a negative result means the dialog closed without a
        // choice, and then nothing is reported.
        int chosen = MessageBoxes.chooseItem(getShell(), "Choose the source table",
                tables.stream().map(t -> t.getSchema() + "." + t.getName()).toList());
        if (chosen >= 0) {
            SqlTable table = tables.get(chosen);
            // The database is passed as null because the table was found through its schema.
            listener.tableChosen(table.getSchema(), null, table.getName());
        }
    }

    /** Shows the table (its schema, else its database, before its name). */
    public void select(String schema, String database, String table) {
        // For example (null, "sales", "orders") shows "sales.orders", (null, null, "orders") shows
        // "orders", and a null table empties the field whatever the schema.
        String owner = schema != null ? schema : database;
        text.setText(table == null ? "" : owner == null ? table : owner + "." + table);
    }

    public void clear() {
        text.setText("");
    }
}
