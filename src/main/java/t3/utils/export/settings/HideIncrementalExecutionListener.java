package t3.utils.export.settings;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Hides the incremental execution panel of each export unit once the user confirms that this
 * turns the feature off; otherwise the show button is chosen again.
 */
class HideIncrementalExecutionListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	final Button hideButton;
	final Button showButton;

	HideIncrementalExecutionListener(ExportSettingsDialog dialog, Button hideButton, Button showButton) {
		this.dialog = dialog;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Ignores the event the hide button sends when it loses selection, and does not ask again
		// while the panel is already hidden.
		if (!hideButton.getSelection() || !dialog.showIncrementalExecution) {
			return;
		}
		if (MessageDialog.openConfirm(hideButton.getShell(), "Hide Incremental Execution",
				"Hiding the panel turns incremental execution off for all export units. Continue?")) {
			dialog.showIncrementalExecution = false;
		} else {
			// setSelection sends no events, so the show listener does not run;
			// showIncrementalExecution stays true.
			hideButton.setSelection(false);
			showButton.setSelection(true);
		}
	}
}
