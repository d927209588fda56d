package t3.tasks.ui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageBoxes;

/** The questions a tab asks before it runs its job. */
public final class TaskDialogs {

    /** Set while a task runs on its schedule, which nobody is asked about. */
    private static boolean scheduled;

    private TaskDialogs() {
    }

    /** Whether the user wants the units (files, tables ...) of the job run now; a scheduled run asks nothing. */
    public static boolean confirmExecute(Shell shell, int count, ExecutionKind kind) {
        return scheduled || MessageBoxes.confirm(shell, kind.getTitle(), kind.describe(count));
    }

    /** Runs the start of a task's job at its scheduled time, without the question before the run. */
    public static void runScheduled(Runnable start) {
        scheduled = true;
        try {
            start.run();
        } finally {
            scheduled = false;
        }
    }
}
