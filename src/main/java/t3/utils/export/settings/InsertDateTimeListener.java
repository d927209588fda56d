package t3.utils.export.settings;

import t3.utils.transfer.PlaceholderKey;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds the date and time placeholder to the default file name. */
class InsertDateTimeListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	InsertDateTimeListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only picks the key; the dialog's insertPlaceholder edits the name.
		dialog.insertPlaceholder(PlaceholderKey.DATETIME);
	}
}
