package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * A resizable dialog whose widgets are filled once they exist: {@link #loadValues()} puts the
 * model's values in, {@link #refreshContent()} brings the parts that follow the user's choices up
 * to date (and runs again whenever such a choice changes).
 */
public class DialogBase extends BaseDialog {

    public DialogBase(Shell parent) {
        super(parent, true);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void initializeValues() {
        // Values go in first, then the dependent parts, then the base lays out the updated labels.
        loadValues();
        refreshContent();
        super.initializeValues();
    }

    /** Fills the widgets from the dialog's model. */
    protected void loadValues() {
    }

    /** Brings the widgets that depend on the user's choices up to date. */
    protected void refreshContent() {
    }
}
