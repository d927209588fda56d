/*
 * Sets up an export of one collection: the model starts with a single ExportItem for it, and the
 * mapping view is built over that shared model. The Export button runs two listeners in the order
 * they were added, and closing the window closes any SQL connection the model got meanwhile. JFace
 * builds the dialog area before the button bar, so view is already set when the listeners are
 * created.
 */
package t3.eldanex.gui.mapping;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.client.MongoCollection;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.sqlexport.ExportItem;

/** The Export to SQL window of a collection. */
public class ExportContext extends BaseDialog {
	private final MappingModel model = new MappingModel();
	MappingView view;

	public ExportContext(Shell shell, MongoCollection<Document> collection) {
		super(shell, true);
		model.getItems().add(new ExportItem(collection));
		setTitle("Export " + collection.getNamespace().getCollectionName() + " to SQL");
		setDefaultSize(900, 560);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		view = new MappingView(area, model);
		view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 2 is this dialog's own id for Export, handled in buttonPressed below.
		Button export = createButton(parent, 2, "Export", true);
		// the table name typed is taken first, then the export runs with it
		export.addSelectionListener(new ApplyButtonListener(view.panel, model));
		export.addSelectionListener(new ApplyExportSelectionListener(this, view));
		createButton(parent, CANCEL, "Close", false);
	}

	@Override
	protected void buttonPressed(int id) {
		// Export's work is done by its listeners, so id 2 never reaches the base handling, and
		// pressing it does not close the window.
		if (id != 2) {
			super.buttonPressed(id);
		}
	}

	@Override
	public boolean close() {
		// The connection is closed however the window is closed, including by Close or the
		// window's close box.
		if (model.getConnection() != null) {
			model.getConnection().close();
		}
		return super.close();
	}
}
