package t3.utils.concurrent.tasks;

/**
 * Work that {@link TaskRunner} runs off the UI thread. A task overrides either {@link #execute()}
 * or {@link #runInBackground()}; an exception thrown from it marks the task as failed.
 */
public abstract class BackgroundTask {

    /** The task's title for a task monitor. */
    public String getTitle() {
        String name = getClass().getSimpleName();
        return name.isEmpty() ? "Background task" : name;
    }

    public void execute() {
        runInBackground();
    }

    public void runInBackground() {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither execute nor runInBackground");
    }
}
