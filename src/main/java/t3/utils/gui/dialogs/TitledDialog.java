package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog whose widgets are first filled with placeholder values to size it; once it has its
 * size, {@link #applyUpdates()} runs so the real values replace the placeholders without growing
 * it.
 */
public class TitledDialog extends BaseDialog {

    public TitledDialog(Shell parent) {
        super(parent);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Runs after super has sized the shell, so the minimum is the size the placeholders
        // needed.
        applyUpdates();
    }

    /** Keeps the size found with the placeholders as the smallest size. */
    protected void applyUpdates() {
        getShell().setMinimumSize(getShell().getSize());
    }
}
