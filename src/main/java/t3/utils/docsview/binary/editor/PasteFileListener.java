/*
 * Imports a file whose path was copied to the clipboard. It accepts exactly one file and routes it
 * through BinaryEditor.importFile, so the same size checks and prompts apply as for a chosen file.
 */
package t3.utils.docsview.binary.editor;

import java.io.File;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboards;
import t3.utils.gui.dialogs.MessageBoxes;

class PasteFileListener extends SelectionAdapter {
	final BinaryEditor owner;

	PasteFileListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The catch covers both clipboard access and the cast to a file list, so unexpected
		// clipboard content ends in one error dialog.
		try {
			String[] fileNames = (String[]) Clipboards.getContents(FileTransfer.getInstance());
			// A missing file list and an empty one are treated alike: there is nothing to import.
			if (fileNames == null || fileNames.length <= 0) {
				MessageBoxes.showMessage(owner.getShell(), "Clipboard is empty", "Clipboard contains no files.");
			} else if (fileNames.length > 1) {
				MessageBoxes.showMessage(owner.getShell(), "Too many input files in the clipboard",
						"You can paste only one file at once.");
				return;
			} else {
				owner.importFile(new File(fileNames[0]));
			}

		} catch (Exception err) {
			MessageBoxes.showMessage(owner.getShell(), "Paste File", "Could not paste file", err);
		}
	}

}
