package t3.utils.export.settings;

import t3.utils.transfer.PlaceholderKey;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds the export source placeholder to the default file name. */
class InsertExportSourceListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	InsertExportSourceListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only picks the key; the dialog's insertPlaceholder edits the name.
		dialog.insertPlaceholder(PlaceholderKey.EXPORT_SOURCE);
	}
}
