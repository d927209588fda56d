package t3.utils.timer;

import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import t3.utils.gui.CountdownLabel;

/** Timed tasks on one shared daemon timer. */
public final class TimerTasks {

    private static final Timer TIMER = new Timer("CountdownTimer", true);

    private TimerTasks() {
    }

    /**
     * Updates the label once a second on its UI thread until the end time has passed or the label
     * is gone.
     */
    public static TimerTask schedule(CountdownLabel label, LocalDateTime end) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (label.isDisposed() || LocalDateTime.now().isAfter(end)) {
                    cancel();
                }
                if (!label.isDisposed()) {
                    label.getDisplay().asyncExec(() -> {
                        if (!label.isDisposed()) {
                            label.tick();
                        }
                    });
                }
            }
        };
        TIMER.scheduleAtFixedRate(task, 0, 1000);
        return task;
    }

    public static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
