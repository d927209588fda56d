/*
 * Switches a BinaryEditor from its truncated preview to full editable text. The whole value is
 * shown in the current encoding, and the encoding choice stays locked until writeValue runs.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

class EditInPlaceListener extends SelectionAdapter {

	final BinaryEditor owner;

	EditInPlaceListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Already editing: re-encoding now would overwrite text the user has typed but not saved.
		if (owner.text.getEditable()) {
			return;
		}

		// Same 1000-byte ceiling that writeValue uses to disable the button.
		if (owner.bytes != null && owner.bytes.length > 1000) {
			MessageBoxes.showInfo(owner.getShell(), "Binary data too large",
					"In-Place editing of larger objects is not available at the moment.");
			return;
		}

		if (owner.bytes == null) {
			owner.text.setText("");
		} else {
			owner.text.setText(owner.encoding.encode(owner.bytes));
		}

		owner.text.setEditable(true);
		owner.text.setFocus();
		owner.sizeLabel.setVisible(false);
		owner.hexButton.setEnabled(false);
		owner.base64Button.setEnabled(false);
	}
}
