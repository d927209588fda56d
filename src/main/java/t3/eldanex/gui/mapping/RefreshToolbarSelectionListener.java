/*
 * Selection listener that calls refresh on the given RefreshableViewer whenever its widget is
 * selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshToolbarSelectionListener extends SelectionAdapter {
	final RefreshableViewer viewer;

	RefreshToolbarSelectionListener(RefreshableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		viewer.refresh();
	}
}
