/*
 * Tells the user where the export will write, or asks them to connect first when there is no
 * connection. The result list stays empty unless OK is pressed with a connection; then it holds
 * exactly one entry, the schema.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.veltavio.connection.SqlConnection;

/** Confirms where the export writes; the result names the schema, empty when cancelled. */
class ExportSelectionDialog extends BaseDialog {
	private final SqlConnection connection;
	private final String schema;
	private final List<String> result = new ArrayList<>();

	ExportSelectionDialog(Shell shell, SqlConnection connection, String schema) {
		super(shell);
		this.connection = connection;
		this.schema = schema;
		setTitle("Export to SQL");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// With no schema, the text names only the connection's description.
		new Label(area, SWT.WRAP).setText(connection == null ? "Please connect to a SQL database first."
				: "The tables are created in " + connection.getSettings().getDescription(true) + (schema == null ? "" : ", schema " + schema)
						+ ", and the documents inserted.");
		return area;
	}

	@Override
	protected void okPressed() {
		if (connection != null) {
			// An empty string stands for "no schema", so callers can still tell it apart from an
			// empty result.
			result.add(schema == null ? "" : schema);
		}
		super.okPressed();
	}

	List<String> getResult() {
		return result;
	}
}
