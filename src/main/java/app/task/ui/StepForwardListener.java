/*
 * Moves the bound controller one step forward on each selection; the controller is fixed when the
 * listener is built.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepForwardListener extends SelectionAdapter {
    final ActionController controller;

    StepForwardListener(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.stepForward();
    }
}
