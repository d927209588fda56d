/*
 * Passes each selection event to the shared holder's current callback, and does nothing at all
 * while that callback is still null.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NullSafeEventListener extends SelectionAdapter {
  final TaskEditor owner;
  final ChangeHandlerHolder handler;

  NullSafeEventListener(TaskEditor owner, ChangeHandlerHolder handler) {
    this.owner = owner;
    this.handler = handler;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (handler.callback != null) {
      handler.callback.accept(event);
    }
  }
}
