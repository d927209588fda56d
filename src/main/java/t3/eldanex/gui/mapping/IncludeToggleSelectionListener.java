/*
 * Selection listener for the app's include button that copies its checked state to the app's
 * mappings through setIncluded, then refreshes the tree to show the change.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeToggleSelectionListener extends SelectionAdapter {
	final MongoAppController app;

	IncludeToggleSelectionListener(MongoAppController app) {
		this.app = app;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean includeAll = app.includeButton.getSelection();
		app.mappings.setIncluded(includeAll);
		app.refreshTree();
	}
}
