/*
 * Selection listener that calls reloadMappings on the given MappingActions whenever its widget is
 * selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
	final MappingActions actions;

	ReloadSelectionListener(MappingActions actions) {
		this.actions = actions;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		actions.reloadMappings();
	}
}
