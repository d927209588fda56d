package t3.utils.prompts;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import app.utils.DialogModel;
import app.utils.Editable;
import t3.utils.gui.dialogs.MessageBoxes;

/** Questions asked before an action goes on. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks whether the unsaved changes are saved first (nothing is asked when there are none):
     * "Save" saves them, "Don't Save" goes on without; "Cancel" or closing the box marks the
     * model cancelled.
     */
    public static void confirmSave(Editable editable, DialogModel model) {
        // Nothing is asked when there are no unsaved changes, so the model stays not cancelled.
        if (!editable.isDirty()) {
            return;
        }
        // This must run on the UI thread, since Display.getCurrent() is null on any other thread.
        int choice = MessageBoxes.choose(Display.getCurrent().getActiveShell(), model.title,
                "There are unsaved changes. Save them first?", MessageDialog.QUESTION,
                new String[] {"Save", "Don't Save", "Cancel"}, 0);
        if (choice == 0) {
            editable.save();
        } else if (choice != 1) {
            model.cancelled = true;
        }
    }
}
