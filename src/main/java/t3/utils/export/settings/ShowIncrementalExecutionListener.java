package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the incremental execution panel of each export unit. */
class ShowIncrementalExecutionListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	ShowIncrementalExecutionListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Sets true on every selection event; unlike hiding, this needs no confirmation.
		dialog.showIncrementalExecution = true;
	}
}
