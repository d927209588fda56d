/*
 * Selection listener that forwards each Apply button press to applyChanges on the controller held
 * by the given mapping panel.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyButtonListener extends SelectionAdapter {
	final MappingPanel panel;
	final MappingModel model;

	ApplyButtonListener(MappingPanel panel, MappingModel model) {
		this.panel = panel;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.controller.applyChanges();
	}
}
