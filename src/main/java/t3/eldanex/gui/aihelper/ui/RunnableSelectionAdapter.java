/*
 * Runs the given Runnable each time the widget it is attached to is selected, so a panel can bind
 * buttons to plain actions.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {

  RunnableSelectionAdapter(AiHelpInputPanel owner, Runnable runnable) {
    this.owner = owner;
    this.runnable = runnable;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    runnable.run();
  }

  final AiHelpInputPanel owner;
  final Runnable runnable;

}
