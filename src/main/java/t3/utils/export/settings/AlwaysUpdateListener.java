/*
 * When chosen, writes ALWAYS_UPDATE straight into the dialog's shared targetUpdateMode field,
 * which sibling listeners overwrite with the other modes.
 */
package t3.utils.export.settings;

import app.utils.export.TargetUpdateMode;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A unit's target path always follows its source. */
class AlwaysUpdateListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	AlwaysUpdateListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.targetUpdateMode = TargetUpdateMode.ALWAYS_UPDATE;
	}
}
