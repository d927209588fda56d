/*
 * Context-menu handler that ticks every selected field row in the panel it was built with.
 */
package app.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TickSelectedListener extends SelectionAdapter {

  final FieldSelectionPanel p;

  TickSelectedListener(FieldSelectionPanel p) {
    this.p = p;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    p.setSelectedTicked(true);
  }
}
