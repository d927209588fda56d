/*
 * Runs the bound task action on each selection and then refreshes the owning panel, so the panel
 * redraws after the action has finished.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.task.TaskAction;

class ExecuteThenRefreshListener extends SelectionAdapter {
    final TaskPanel owner;
    final TaskAction task;

    ExecuteThenRefreshListener(TaskPanel owner, TaskAction task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        task.execute();
        owner.refresh();
    }
}
