package t3.tasks.ui;

import java.util.UUID;

import app.task.ui.TaskSpec;
import app.utils.AppEvent;

/** Hands events of the program to the open tabs of saved tasks, and what those tabs do with them. */
public final class TaskEvents {

    private TaskEvents() {
    }

    /** Tells the open tab of the task, if there is one, that the task was removed. */
    public static void taskRemoved(UUID taskId) {
        TaskSpec spec = TaskSpec.find(taskId);
        // Only a tab whose content is a TaskHost hears of it; a task with no open tab, or other
        // content, gets nothing.
        if (spec != null && spec.getTab() != null && spec.getTab().getContent() instanceof TaskHost host) {
            host.onEvent(new AppEvent(taskId));
        }
    }

    /**
     * The tab's job no longer belongs to the removed task: its unsaved changes are saved as a new
     * task when the user saves them.
     */
    public static void handle(TaskHost host, AppEvent event, TaskSpec spec) {
        // Events without a task id, or for another task, are ignored.
        if (spec != null && event.getTaskId() != null && event.getTaskId().equals(spec.getTaskId())) {
            spec.forgetTask();
        }
    }
}
