package t3.history;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageBoxes;

/** Runs an action of the collection history and shows its failure in a message box. */
public final class GuardedRunner {

    /** Work that may fail with a checked exception. */
    public interface Action {
        void run() throws Exception;
    }

    private GuardedRunner() {
    }

    public static void run(Action action, Shell shell) {
        // Checked and runtime exceptions become an error box. Errors such as OutOfMemoryError
        // still propagate.
        try {
            action.run();
        } catch (Exception e) {
            MessageBoxes.showError(shell, "Collection History", e);
        }
    }
}
