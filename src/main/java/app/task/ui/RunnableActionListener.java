/*
 * Runs the given action on every selection; the owning panel is stored alongside it, and the event
 * itself is ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableActionListener extends SelectionAdapter {
    final TaskPanel owner;
    final Runnable action;

    RunnableActionListener(TaskPanel owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
