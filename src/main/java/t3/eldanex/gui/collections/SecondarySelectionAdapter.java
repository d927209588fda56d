/*
 * Calls the controller's updateState on every selection of the attached widget, keeping the
 * controller's state in step with it.
 */
package t3.eldanex.gui.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondarySelectionAdapter extends SelectionAdapter {

  SecondarySelectionAdapter(MongoAppController owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.updateState();
  }

  final MongoAppController owner;

}
