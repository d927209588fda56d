/*
 * Forwards a selection on the disconnect link in SqlSourcePanel to the callbacks' disconnect,
 * without reading the event.
 */
package t3.utils.export.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectSelectionAdapter extends SelectionAdapter {
	final SqlSourcePanel panel;
	final SqlCallbacks callbacks;

	DisconnectSelectionAdapter(SqlSourcePanel panel, SqlCallbacks callbacks) {
		super();
		this.panel = panel;
		this.callbacks = callbacks;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		callbacks.disconnect();
	}
}
