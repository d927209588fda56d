/*
 * Lets the user pick any file and passes it to BinaryEditor.importFile, which handles size
 * confirmation and read errors. Cancelling the chooser leaves the value unchanged.
 */
package t3.utils.docsview.binary.editor;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.widgets.FileChooser;

class ImportFileListener extends SelectionAdapter {
	final BinaryEditor owner;

	ImportFileListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		File selection = ((FileChooser) new FileChooser(owner.getShell(), "Select file to import")
				.filter(FileFilters.ALL)).open();

		if (selection != null) {
			owner.importFile(selection);
		}
	}
}
