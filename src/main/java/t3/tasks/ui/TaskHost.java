package t3.tasks.ui;

import app.task.ui.TaskSpec;
import app.utils.AppEvent;
import t3.eldanex.gui.AppWindow;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * A tab whose job can be saved as a task and run: it holds the task's spec (under the names the
 * tabs give it; each falls back to the next) and refreshes the task's buttons as it changes.
 */
public interface TaskHost {

    /**
     * Each getter defaults to the next, so a tab overrides whichever name it uses and the others
     * reach it. A tab that overrides none has no spec.
     */
    default TaskSpec getDialogModel() {
        return getTaskWizard();
    }

    default TaskSpec getTaskWizard() {
        return getTaskControl();
    }

    default TaskSpec getTaskControl() {
        return null;
    }

    /** Brings the task's buttons up to date (saving is offered while there are unsaved changes). */
    default void refreshState() {
        // The chain runs refreshState, refreshView, refreshActions, so overriding one link changes
        // every call above it.
        refreshView();
    }

    default void refreshView() {
        refreshActions();
    }

    default void refreshActions() {
        // With no spec there are no task buttons to refresh.
        TaskSpec spec = getDialogModel();
        if (spec != null) {
            spec.refresh();
        }
    }

    /** Whether the tab may go: it has no unsaved changes, or the user lets them go. */
    default boolean canDiscard() {
        return isSafeToClose();
    }

    default boolean isSafeToClose() {
        return confirmDiscard();
    }

    default boolean confirmDiscard() {
        TaskSpec spec = getDialogModel();
        // The user is asked only when there is a spec with something to save; otherwise the tab
        // closes without a question.
        return spec == null || !spec.canSave() || MessageBoxes.confirm(AppWindow.getShell(), "Unsaved changes",
                "The job has changes that are not saved as a task. Close it all the same?");
    }

    /** Hears of an event of the program that may concern the task; the tabs pass it on to {@link TaskEvents}. */
    default void onEvent(AppEvent event) {
    }
}
