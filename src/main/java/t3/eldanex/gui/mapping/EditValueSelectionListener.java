/*
 * Selection listener that marks the shared EditState as edited when its widget is selected; it
 * never resets the flag.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditValueSelectionListener extends SelectionAdapter {
	final EditState state;

	EditValueSelectionListener(EditState state) {
		this.state = state;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		state.edited = true;
	}
}
