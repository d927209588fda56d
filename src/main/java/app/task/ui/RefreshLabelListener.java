/*
 * On selection, refreshes the owning panel first and only then updates the given label, so the
 * label update always runs after the refresh.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class RefreshLabelListener extends SelectionAdapter {
  final Label label;
  final TaskPanel owner;

  RefreshLabelListener(TaskPanel owner, Label label) {
    this.owner = owner;
    this.label = label;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.refresh();
    owner.updateLabel(label);
  }
}
