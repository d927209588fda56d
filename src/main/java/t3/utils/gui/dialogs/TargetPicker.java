package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** Asks for the name of a new target (a database or a collection); OK waits for a name the validator accepts. */
public class TargetPicker extends InputDialog {

    private final boolean multiLine;

    public TargetPicker(Shell shell, String title, String message, String initialValue, IInputValidator validator) {
        this(shell, title, message, initialValue, validator, false);
    }

    public TargetPicker(Shell shell, String title, String message, String initialValue, IInputValidator validator, boolean multiLine) {
        // multiLine is read only when the dialog area is built at open, after this constructor has
        // set it.
        super(shell, title, message, initialValue, validator);
        this.multiLine = multiLine;
    }

    @Override
    protected int getInputTextStyle() {
        // A multi-line input is scrollable; otherwise the dialog keeps InputDialog's own text
        // style.
        return multiLine ? SWT.MULTI | SWT.BORDER | SWT.V_SCROLL : super.getInputTextStyle();
    }
}
