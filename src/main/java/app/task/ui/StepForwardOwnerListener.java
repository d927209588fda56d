/*
 * Steps a controller forward on each selection, but fetches it from the host on every click, so a
 * controller replaced on the host is the one used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepForwardOwnerListener extends SelectionAdapter {
    final ActionHost owner;

    StepForwardOwnerListener(ActionHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.controller.stepForward();
    }
}
