package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the data masking panel of each export unit. */
class ShowDataMaskingListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	ShowDataMaskingListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Sets true on every selection event; unlike hiding, this needs no confirmation.
		dialog.showDataMaskingIntegration = true;
	}
}
