/*
 * Timer task whose only work on each run is refreshing the given target.
 */
package t3.eldanex.gui.mapping;

import java.util.TimerTask;

class ScheduledUpdateTask extends TimerTask {
  final RefreshTarget target;

  ScheduledUpdateTask(RefreshTarget target) {
    this.target = target;
  }

  @Override
  public void run()
  {
    target.refresh();
  }
}
