package t3.utils.concurrent.tasks;

/**
 * What runs on the UI thread after a background task: {@link TaskRunner} tells it whether the
 * background work failed, and with what.
 */
public abstract class UiTask implements Runnable {

    private volatile Throwable failure;

    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    void setFailure(Throwable failure) {
        this.failure = failure;
    }
}
