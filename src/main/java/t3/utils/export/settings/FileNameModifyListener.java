package t3.utils.export.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Takes a valid file name as the default one; an invalid name holds back OK and "Set as default"
 * and shows why in the field's tool tip.
 */
class FileNameModifyListener implements ModifyListener {
	final ExportSettingsDialog dialog;

	FileNameModifyListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		String name = dialog.fileNameText.getText();
		// updateButtons runs last so that it reads this new value.
		dialog.enableDefaults = dialog.isValidFileName(name);
		if (dialog.enableDefaults) {
			dialog.defaultFilePlaceholder = name;
			dialog.fileNameText.setToolTipText(null);
		} else {
			// An invalid name leaves defaultFilePlaceholder at the last valid name.
			dialog.fileNameText.setToolTipText(dialog.pathHelpText);
		}
		dialog.updateButtons();
	}
}
