/*
 * Selection listener that calls browse on the target of the given mapping section each time its
 * widget is selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter {
	final MappingSection section;

	BrowseSelectionListener(MappingSection section) {
		this.section = section;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		section.target.browse();
	}
}
