/*
 * Calls proceed on the editor's host whenever the attached control is selected; the event is not
 * inspected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProceedListener extends SelectionAdapter {
  final TaskEditor owner;

  ProceedListener(TaskEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.host.proceed();
  }
}
