/*
 * Shows a BSON Code value as a dialog-backed field. openDialog edits the current value in a
 * CodeDialog, and updateContents renders it as text through the Evaluator.
 */
package t3.utils.docsview.binary;

import org.bson.types.Code;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.Evaluator;
import t3.utils.docsview.fields.DialogFieldBase;

public class CodeDialogField extends DialogFieldBase {
	protected final Evaluator converter;

	public CodeDialogField(Composite composite, Evaluator converter) {
		super(composite);
		this.converter = converter;
	}

	@Override
	protected Object openDialog(Control control) {
		CodeDialog dialog = new CodeDialog(getControl().getShell(), null, getDialogOptions());
		dialog.setValue((Code) getValue());
		if (Window.OK == dialog.open()) {
			return dialog.getValue();
		}

		// Returns null when the dialog is closed without OK.
		return null;
	}

	@Override
	protected void updateContents(Object value) {
		String text = null;
		// Any value that is not a Code, including null, is passed on as null text.
		if (value != null && value instanceof Code) {
			text = converter.toDisplayString(value);
		}

		super.updateContents(text);
	}

}
