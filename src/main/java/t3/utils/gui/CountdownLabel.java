package t3.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A label that shows the time left until an end time, as "Remaining: h:mm:ss". */
public class CountdownLabel extends Label {

    private LocalDateTime endTime;

    public CountdownLabel(Composite parent, int style) {
        super(parent, style);
    }

    public CountdownLabel initialize() {
        setText(format(Duration.ZERO, false));
        return this;
    }

    /** Shows the duration; an estimated one is marked as approximate. */
    public void setDuration(Duration remaining, boolean estimated) {
        if (!isDisposed()) {
            setText(format(remaining, estimated));
            // Laid out again because the text width changes with the number of hour digits.
            getParent().layout(true);
        }
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
        tick();
    }

    /** Brings the shown time up to date; returns false once the end time has passed. */
    public boolean tick() {
        if (endTime == null || isDisposed()) {
            return false;
        }
        Duration left = Duration.between(LocalDateTime.now(), endTime);
        if (left.isNegative()) {
            left = Duration.ZERO;
        }
        setDuration(left, true);
        // Also false when exactly zero is left, so callers can stop polling.
        return !left.isZero();
    }

    static String format(Duration d, boolean estimated) {
        // Negative durations show as 0:00:00; fractions of a second are dropped.
        long s = Math.max(0, d.getSeconds());
        // Hours do not wrap at 24: 90061 seconds, estimated, shows as "Remaining: ~25:01:01".
        return String.format("Remaining: %s%d:%02d:%02d", estimated ? "~" : "", s / 3600, (s / 60) % 60, s % 60);
    }

    @Override
    protected void checkSubclass() {
        // a plain Label with its own text
    }
}
