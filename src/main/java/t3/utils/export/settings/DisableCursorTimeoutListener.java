/*
 * After each click, sets the dialog's disableCursorTimeout flag from the button's state rather
 * than from the event, so checking and unchecking are both handled.
 */
package t3.utils.export.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copies the checkbox into the dialog's cursor timeout setting. */
class DisableCursorTimeoutListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;

	DisableCursorTimeoutListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.disableCursorTimeout = dialog.disableCursorButton.getSelection();
	}
}
