/*
 * Selection listener that triggers refreshView on the given MappingActions each time its widget is
 * selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
	final MappingActions actions;

	RefreshSelectionListener(MappingActions actions) {
		this.actions = actions;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		actions.refreshView();
	}
}
