package app.task.ui;

/**
 * Steps through a task's run: start, one step forward or back, and back to the beginning.
 */
public interface ActionController {

    /**
     * Begins the run; the step methods then move one step at a time.
     */
    void start();

    void stepForward();

    void stepBack();

    void reset();
}
