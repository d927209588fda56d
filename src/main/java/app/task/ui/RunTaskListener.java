/*
 * Logs a run of the host's current task to the usage tracker, tagged with this listener's label,
 * and then asks the host to run it, so the log entry comes first.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageTracker;

class RunTaskListener extends SelectionAdapter {
    final TaskEditor owner;
    final String label;

    RunTaskListener(TaskEditor owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UsageTracker.INSTANCE.logRunTaskUnits(owner.host.getCurrentTask().getType(), label, true);
        owner.host.run();
    }
}
