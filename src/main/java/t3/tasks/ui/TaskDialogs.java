package t3.tasks.ui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageBoxes;

/** The questions a tab asks before it runs its job. */
public final class TaskDialogs {

    /** Set while a task runs on its schedule, which nobody is asked about. */
    private static boolean scheduled;

    /** Set while a task is run from the Tasks view: notes its run once its job is to start. */
    private static Runnable noteRun;

    private TaskDialogs() {
    }

    /** Whether the user wants the units (files, tables ...) of the job run now; a scheduled run asks nothing. */
    public static boolean confirmExecute(Shell shell, int count, ExecutionKind kind) {
        // A scheduled run never shows the dialog, so count and kind go unused then.
        boolean start = scheduled || MessageBoxes.confirm(shell, kind.getTitle(), kind.describe(count));
        // The note runs only when the job starts, so answering No leaves no note.
        if (start && noteRun != null) {
            noteRun.run();
        }
        return start;
    }

    /** Runs the start of a task's job; the run is noted only when the job is to start (scheduled, or Yes). */
    public static void runNoted(Runnable start, Runnable note) {
        // a run started while another run's question is open (a scheduled one) gives that run its note back
        Runnable outer = noteRun;
        // The note is installed only while start runs, so only a confirmExecute called from within
        // start sees it.
        noteRun = note;
        try {
            start.run();
        } finally {
            // Restored in finally so that an exception from start cannot leave this note set for
            // later, unrelated runs.
            noteRun = outer;
        }
    }

    /** Runs the start of a task's job at its scheduled time, without the question before the run. */
    public static void runScheduled(Runnable start) {
        scheduled = true;
        try {
            start.run();
        } finally {
            // Cleared in finally; a flag left set would skip every later question.
            scheduled = false;
        }
    }
}
