/*
 * Refreshes the owning panel each time the attached control is selected, doing nothing else with
 * the event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
  final TaskPanel owner;

  ReloadListener(TaskPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.refresh();
  }
}
