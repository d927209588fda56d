/*
 * Records RESULTS_TAB as the focus area of the job's screen whenever the control it listens to
 * gains focus.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class ResultsFocusListener extends FocusAdapter {
  final Job job;

  ResultsFocusListener(final Job job) {
    this.job = job;
  }
  @Override
  public void focusGained(FocusEvent ev) {
    job.screen.focusArea = FocusArea.RESULTS_TAB;
  }
}
