/*
 * Forwards every widget selection event to the owning view's handleSelection, ignoring the event
 * details.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {

	final IndexManagerView owner;

	SelectionHandler(IndexManagerView view) {
		this.owner = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.handleSelection();
	}
}
