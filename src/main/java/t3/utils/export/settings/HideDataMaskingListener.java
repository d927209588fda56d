package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Hides the data masking panel of each export unit. */
class HideDataMaskingListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	HideDataMaskingListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Sets false on every selection event, without reading the button's state.
		dialog.showDataMaskingIntegration = false;
	}
}
