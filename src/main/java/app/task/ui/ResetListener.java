/*
 * Resets the host's controller on each selection, reading the controller field at click time
 * rather than at construction.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
    final ActionHost owner;

    ResetListener(ActionHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.controller.reset();
    }
}
