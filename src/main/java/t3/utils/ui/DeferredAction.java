package t3.utils.ui;

import org.eclipse.swt.widgets.Display;

/**
 * An action run later on the UI thread, after the events already queued.
 */
public abstract class DeferredAction {

    public abstract void perform();

    /** Queues {@link #perform()} on the display's UI thread. */
    public void schedule(Display display) {
        // A disposed display cannot take asyncExec, so the action is dropped then.
        if (!display.isDisposed()) {
            display.asyncExec(this::perform);
        }
    }
}
