package t3.task;

/**
 * An action on a task, such as running it.
 */
public interface TaskAction {

    /**
     * Takes no arguments; the implementation holds whatever it needs.
     */
    void execute();
}
