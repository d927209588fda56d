package t3.utils.connman;

/**
 * Follows a background task: its title and how it finished.
 */
public interface TaskMonitor {

    /**
     * The title of the task now being followed.
     */
    String getTaskTitle();

    void setTaskTitle(String taskTitle);

    void taskFinished(String taskTitle, boolean failure, Throwable status, boolean uiBlocking);

    /** Forgets what was recorded, for a new task. */
    void reset();
}
