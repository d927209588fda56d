package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Clears the default file name (new units then take their source's name). */
class ClearFileNameListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	ClearFileNameListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// setText sends a modify event just as typing does, so listeners on the field see the
		// empty name.
		dialog.fileNameText.setText("");
	}
}
