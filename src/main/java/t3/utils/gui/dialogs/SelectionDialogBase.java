package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/** A dialog that chooses an item from a list; OK is enabled by {@link #validate()} once the dialog is built. */
public abstract class SelectionDialogBase extends BaseDialog {

    protected SelectionDialogBase(Shell parent) {
        super(parent, true);
    }

    @Override
    protected void initializeValues() {
        super.initializeValues();
        // Runs after the inherited initialization, so the check sees the values that step set.
        validate();
    }

    protected abstract void validate();
}
