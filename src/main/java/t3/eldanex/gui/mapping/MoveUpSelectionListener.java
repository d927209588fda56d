/*
 * Selection listener that moves the stepper to the position one before its current index; no
 * bounds check is made here, so moveTo receives index - 1 even at zero.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpSelectionListener extends SelectionAdapter {
	final StepperControl stepper;

	MoveUpSelectionListener(StepperControl stepper) {
		this.stepper = stepper;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		stepper.moveTo(stepper.index - 1);
	}
}
