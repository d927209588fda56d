/*
 * Asks the editor's host to save whenever the attached control is selected, reading the host at
 * click time.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskListener extends SelectionAdapter {
    final TaskEditor owner;

    SaveTaskListener(TaskEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.host.save();
    }
}
