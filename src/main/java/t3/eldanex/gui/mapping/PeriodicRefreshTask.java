/*
 * Updates the mapping view on each timer run. Once the view is disposed, it cancels the whole
 * timer instead, which stops further runs.
 */
package t3.eldanex.gui.mapping;

import java.util.Timer;
import java.util.TimerTask;

class PeriodicRefreshTask extends TimerTask {
  final MappingView view;
  final Timer timer;

  PeriodicRefreshTask(MappingView view, Timer timer) {
    this.view = view;
    this.timer = timer;
  }

  @Override
  public void run()
  {
    if (view.isDisposed()) {
      timer.cancel();
    } else {
      view.update();
    }
  }
}
