/*
 * Moves the host's controller one step back on each selection, reading the controller from the
 * host at click time.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepBackListener extends SelectionAdapter {
    final ActionHost owner;

    StepBackListener(ActionHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.controller.stepBack();
    }
}
