package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/** A small dialog that edits one value; {@link #initialize()} runs once its buttons exist. */
public class FieldDialogBase extends BaseDialog {

    protected static final int OK = IDialogConstants.OK_ID;
    protected static final int CANCEL = IDialogConstants.CANCEL_ID;

    public FieldDialogBase(Shell parent) {
        super(parent);
    }

    @Override
    protected void initializeValues() {
        // The base lays out first; initialize runs last, once the widgets are filled and laid out.
        super.initializeValues();
        initialize();
    }

    protected void initialize() {
    }
}
