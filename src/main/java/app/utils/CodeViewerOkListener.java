package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the code of a {@link CodeViewerDialog} when its OK button closes it. The dialog closes
 * (and disposes the viewer) before this listener runs, so the code is taken while the viewer is
 * being disposed.
 */
class CodeViewerOkListener extends SelectionAdapter {

	private final CodeViewerDialog dialog;
	private String code;

	CodeViewerOkListener(CodeViewerDialog dialog) {
		this.dialog = dialog;
		// Runs as the viewer is disposed, while its text can still be read.
		dialog.codeViewer.addDisposeListener(e -> code = dialog.codeViewer.getText());
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Falls back to the live viewer when this runs before the viewer is disposed.
		dialog.setText(code != null ? code : dialog.codeViewer.getText());
	}
}
