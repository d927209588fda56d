/*
 * When chosen, writes NEVER_UPDATE into the dialog's shared targetUpdateMode field; whichever
 * update-mode listener fired last decides the mode.
 */
package t3.utils.export.settings;

import app.utils.export.TargetUpdateMode;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A unit's target path never follows its source. */
class NeverUpdateListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	NeverUpdateListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.targetUpdateMode = TargetUpdateMode.NEVER_UPDATE;
	}
}
