/*
 * Re-renders a BinaryEditor's value when the encoding radio changes. The value is read with the
 * old encoding before the encoding is switched and the value written back.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

class EncodingChangeListener extends SelectionAdapter {
	final BinaryEditor owner;

	EncodingChangeListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		byte[] data;
		try {
			// Must run before the encoding changes, so that edited text is decoded with the
			// encoding it was typed in; invalid text aborts the switch.
			data = owner.readValue();

		} catch (IllegalArgumentException err) {
			MessageBoxes.showMessage(owner.getShell(), "Invalid data", "The data provided can't be "
							+ "converted into a binary format.",
					err);
			return;
		}

		owner.encoding = owner.currentEncoding();
		owner.writeValue(data);
	}
}
