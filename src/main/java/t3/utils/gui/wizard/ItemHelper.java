package t3.utils.gui.wizard;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageBoxes;

/** A failure while checking a wizard page's values. */
public class ItemHelper extends Exception {

    private static final long serialVersionUID = 1L;

    public ItemHelper(String message) {
        super(message);
    }

    /** Tells the user of the failure; whether the wizard may finish all the same (it may not). */
    public boolean handle(Shell shell) {
        MessageBoxes.showError(shell, "Error", getMessage());
        return false;
    }
}
