/*
 * Asks for a target file in a save dialog and hands the chosen path to BinaryEditor.exportFile. A
 * cancelled dialog returns null and nothing is exported.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.widgets.FileSaveDialog;

class ExportFileListener extends SelectionAdapter {
	final BinaryEditor owner;

	ExportFileListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String selection = ((FileSaveDialog) new FileSaveDialog(owner.getShell(), "Select target")
				.filter(FileFilters.ALL)).open();
		if (selection != null) {
			owner.exportFile(selection);
		}
	}
}
