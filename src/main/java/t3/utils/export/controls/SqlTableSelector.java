package t3.utils.export.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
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

    private void choose(Listener listener) {
        SqlConnection connection = listener.getConnection();
        if (connection == null) {
            MessageBoxes.showError(getShell(), "Source table", "Choose the source SQL connection first.");
            return;
        }
        List<SqlTable> tables = new ArrayList<>();
        try {
            for (String schema : connection.listSchemas()) {
                tables.addAll(connection.listTables(schema));
            }
        } catch (Exception e) {
            MessageBoxes.showError(getShell(), "Source table", e.getMessage());
            return;
        }
        int[] chosen = { -1 };
        new Dialog(getShell()) {
            private org.eclipse.swt.widgets.List list;

            @Override
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                shell.setText("Choose the source table");
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                list.setLayoutData(new GridData(320, 260));
                tables.forEach(t -> list.add(t.getSchema() + "." + t.getName()));
                list.addListener(SWT.DefaultSelection, e -> okPressed());
                return area;
            }

            @Override
            protected void okPressed() {
                chosen[0] = list.getSelectionIndex();
                super.okPressed();
            }
        }.open();
        if (chosen[0] >= 0) {
            SqlTable table = tables.get(chosen[0]);
            listener.tableChosen(table.getSchema(), null, table.getName());
        }
    }

    /** Shows the table (its schema, else its database, before its name). */
    public void select(String schema, String database, String table) {
        String owner = schema != null ? schema : database;
        text.setText(table == null ? "" : owner == null ? table : owner + "." + table);
    }

    public void clear() {
        text.setText("");
    }
}
