/*
 * Starts the given controller on each selection; the controller is bound at construction, not
 * looked up from an owner.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartListener extends SelectionAdapter {
    final ActionController controller;

    StartListener(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.start();
    }
}
