package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Keeps the chosen database and the OK button in step with the table's selection. */
class TableSelectionListener extends SelectionAdapter {
	final DatabaseSelectionDialog dialog;

	TableSelectionListener(DatabaseSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateOkButtonState();
	}
}
