/*
 * Selection listener that asks its ClearTarget to clear its selection whenever the attached widget
 * is selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
	final ClearTarget target;

	ClearSelectionListener(ClearTarget target) {
		this.target = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.clearSelection();
	}
}
