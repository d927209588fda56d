/*
 * Adapts a plain Runnable into an SWT selection listener, running it once per widgetSelected call
 * and ignoring the event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
