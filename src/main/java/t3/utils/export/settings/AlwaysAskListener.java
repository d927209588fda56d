package t3.utils.export.settings;

import app.utils.export.TargetUpdateMode;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Asks each time whether a unit's target path follows its source. */
class AlwaysAskListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	AlwaysAskListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Sets the mode on every selection event of its button, without reading the button's
		// state.
		dialog.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
	}
}
