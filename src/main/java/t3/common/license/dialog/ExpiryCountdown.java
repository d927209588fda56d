package t3.common.license.dialog;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The countdown that a running {@link CodeExpiryTask} counts down, and that task.
 */
final class ExpiryCountdown {

    /**
     * Static, so every dialog shares one countdown and one task; these fields are meant to be read
     * across threads.
     */
    static final AtomicInteger remainingTicks = new AtomicInteger();
    static volatile TimerTask activeTask;

    private ExpiryCountdown() {
    }
}
