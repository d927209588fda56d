/*
 * Resets a BinaryEditor to an empty value by writing a zero-length array, which also leaves
 * edit-in-place mode.
 */
package t3.utils.docsview.binary.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
	final BinaryEditor owner;

	ResetListener(BinaryEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.writeValue(new byte[0]);
	}

}
