package app.task.ui;

/**
 * What holds the controller that steps through a task's run.
 */
public class ActionHost {

    /**
     * Public and mutable; it stays null until a controller is assigned.
     */
    public ActionController controller;
}
