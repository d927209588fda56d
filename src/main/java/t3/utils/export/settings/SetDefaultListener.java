package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Keeps the dialog's settings as the defaults of new exports. */
class SetDefaultListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	SetDefaultListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Saves at once on each press, whether or not the dialog later ends with OK.
		dialog.saveSettings();
	}
}
