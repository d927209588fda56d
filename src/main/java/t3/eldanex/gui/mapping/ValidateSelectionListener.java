/*
 * Selection listener that runs validate on the given ArrayMappingHost each time its widget is
 * selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidateSelectionListener extends SelectionAdapter {
	final ArrayMappingHost host;

	ValidateSelectionListener(ArrayMappingHost host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.validate();
	}
}
