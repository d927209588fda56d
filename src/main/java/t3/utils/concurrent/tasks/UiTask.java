package t3.utils.concurrent.tasks;

/**
 * What runs on the UI thread after a background task: {@link TaskRunner} tells it whether the
 * background work failed, and with what.
 */
public abstract class UiTask implements Runnable {

    private volatile Throwable failure;

    /** What a completion tells the user about a failure: the failure's message. */
    protected String dialogTitle;

    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    void setFailure(Throwable failure) {
        this.failure = failure;
        this.dialogTitle = failure == null ? null
                : failure.getMessage() == null ? failure.getClass().getSimpleName() : failure.getMessage();
    }
}
