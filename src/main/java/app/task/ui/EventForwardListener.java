/*
 * Hands each selection event to whatever callback the shared holder has at that moment, so
 * replacing the holder's callback later changes what runs.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EventForwardListener extends SelectionAdapter {
    final TaskEditor owner;
    final ChangeHandlerHolder handler;

    EventForwardListener(TaskEditor owner, ChangeHandlerHolder handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.callback.accept(event);
    }
}
