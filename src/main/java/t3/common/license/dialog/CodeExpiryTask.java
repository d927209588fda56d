/*
 * Timer task that decrements the shared ExpiryCountdown counter on each run and cancels itself
 * once the counter reaches zero.
 */
package t3.common.license.dialog;

import java.util.TimerTask;

class CodeExpiryTask extends TimerTask {

    @Override
    public void run() {
        if (ExpiryCountdown.remainingTicks.decrementAndGet() <= 0) {
            this.cancel();
            ExpiryCountdown.activeTask = null;
        }
    }
}
