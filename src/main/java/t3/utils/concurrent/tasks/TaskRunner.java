package t3.utils.concurrent.tasks;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.eldanex.gui.AppWindow;
import t3.utils.connman.TaskMonitor;
import t3.utils.tree.Operation;

/**
 * Runs a background task on a thread of its own and then its completion on the UI thread.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Runs the task, shown as an operation of the main window (if one is open), reports its
     * outcome to the monitor (if any) and then runs the completion (if any) on the UI thread of
     * the current display, with the task's failure set.
     */
    public static void execute(BackgroundTask task, TaskMonitor monitor, UiTask completion) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        if (monitor != null) {
            monitor.setTaskTitle(task.getTitle());
        }
        AppWindow window = AppWindow.getInstance();
        Operation operation = window == null ? null : window.getOperations().start(task.getTitle());
        Thread thread = new NamedThread(() -> {
            Throwable failure = null;
            try {
                task.execute();
            } catch (Throwable t) {
                Logger.warn(t, "Task failed: " + task.getTitle());
                failure = t;
            }
            if (operation != null) {
                if (failure != null) {
                    operation.fail("Failed", failure);
                } else {
                    operation.finish();
                }
            }
            if (monitor != null) {
                monitor.taskFinished(task.getTitle(), failure != null, failure, false);
            }
            if (completion != null && !display.isDisposed()) {
                completion.setFailure(failure);
                display.asyncExec(completion);
            }
        }, "TaskRunner: " + task.getTitle());
        if (operation != null) {
            operation.setCancelHandler(thread::interrupt);
        }
        thread.start();
    }
}
