/*
 * Forwards a click on the Disconnect menu item, which SqlSourcePanel adds only while connected, to
 * the callbacks' disconnect.
 */
package t3.utils.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuDisconnectSelectionAdapter extends SelectionAdapter {
	final SqlSourcePanel panel;
	final SqlCallbacks callbacks;

	MenuDisconnectSelectionAdapter(SqlSourcePanel panel, SqlCallbacks callbacks) {
		super();
		this.panel = panel;
		this.callbacks = callbacks;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		callbacks.disconnect();
	}
}
