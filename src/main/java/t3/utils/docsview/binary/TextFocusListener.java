/*
 * Snapshots a ScopeSelectorDialog text field's content when it gains focus. When it loses focus,
 * the snapshot is restored unless the dialog's keepText flag is set, which discards unconfirmed
 * edits.
 */
package t3.utils.docsview.binary;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TextFocusListener extends FocusAdapter {
	final ScopeSelectorDialog owner;

	TextFocusListener(ScopeSelectorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.savedText = owner.textField.getText();
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!owner.keepText) {
			owner.textField.setText(owner.savedText);
		}
	}

}
