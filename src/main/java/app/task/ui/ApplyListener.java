/*
 * Forwards every selection of the attached control straight to the host's apply method, ignoring
 * the event itself.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
  final ApplyHost owner;

  ApplyListener(ApplyHost owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.apply();
  }
}
