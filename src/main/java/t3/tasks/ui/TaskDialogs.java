package t3.tasks.ui;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageBoxes;

/** The questions a tab asks before it runs its job. */
public final class TaskDialogs {

    private TaskDialogs() {
    }

    /** Whether the user wants the units (files, tables ...) of the job run now. */
    public static boolean confirmExecute(Shell shell, int count, ExecutionKind kind) {
        return MessageBoxes.confirm(shell, kind.getTitle(), kind.describe(count));
    }
}
