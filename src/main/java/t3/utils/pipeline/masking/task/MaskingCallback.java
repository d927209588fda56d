package t3.utils.pipeline.masking.task;

import org.eclipse.swt.widgets.Display;

/**
 * What a preview run calls when it has left its result: the action, on the user interface's
 * thread, unless the run was cancelled first.
 */
public class MaskingCallback {

    private final Runnable onDone;
    /**
     * Volatile because cancel comes from the user interface's thread while done runs on the
     * preview run's thread.
     */
    private volatile boolean cancelled;

    public MaskingCallback(Runnable onDone) {
        this.onDone = onDone;
    }

    /** The run's result is no longer wanted (a newer run replaces it). */
    public void cancel() {
        cancelled = true;
    }

    void done(Display display) {
        // Checked before posting, because asyncExec fails on a disposed display. It is checked
        // again inside the action, since cancel may come while the action waits in the queue.
        if (!cancelled && !display.isDisposed()) {
            display.asyncExec(() -> {
                if (!cancelled) {
                    onDone.run();
                }
            });
        }
    }
}
