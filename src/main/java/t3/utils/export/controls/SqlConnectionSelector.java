/*
 * Lays out a read-only text field with Choose and Clear buttons in one row for the SQL connection
 * of an import. The buttons only call the listener; the selector holds no connection, and its text
 * changes only when the listener's side calls select or clearSelection.
 */
package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.veltavio.connection.ConnectionConfig;

/** The SQL connection a SQL import reads from, with buttons to choose one and to let it go. */
public class SqlConnectionSelector extends Composite {

    /** What the buttons do. */
    public interface Listener {
        void choose();

        void clear();
    }

    private final Text text;

    public SqlConnectionSelector(Composite parent, Listener listener) {
        super(parent, SWT.NONE);
        // Three columns for the text, Choose and Clear; the zero margins keep the row flush with
        // the parent's other controls.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        // Read-only, so the shown connection can change only through select and clearSelection.
        text = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The text column grabs the spare width, starting from a hint of 220 pixels.
        data.widthHint = 220;
        text.setLayoutData(data);
        Button choose = new Button(this, SWT.PUSH);
        choose.setText("Choose...");
        choose.addListener(SWT.Selection, e -> listener.choose());
        Button clear = new Button(this, SWT.PUSH);
        clear.setText("Clear");
        clear.addListener(SWT.Selection, e -> listener.clear());
    }

    public void select(ConnectionConfig connection) {
        // Shows the connection's name, two spaces, then its description in parentheses.
        text.setText(connection.getName() + "  (" + connection.getDescription(false) + ")");
    }

    public void clearSelection() {
        text.setText("");
    }
}
