package t3.utils.docsview.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A value shown in a read-only text, changed in a dialog that the button beside it opens.
 * Subclasses open their dialog and say how the value is shown.
 */
public abstract class DialogFieldBase extends Composite {

    private final Text text;
    private Object value;
    private Runnable changeListener = () -> { };

    protected DialogFieldBase(Composite parent) {
        super(parent, SWT.NONE);
        // The text fills the row and the button sits at its end. With no margins, the field lines
        // up with the other controls.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        // The text is read-only, so the dialog is the only way to change the value.
        text = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button button = new Button(this, SWT.PUSH);
        button.setText("...");
        button.addListener(SWT.Selection, e -> {
            Object result = openDialog(button);
            // A cancelled dialog (null) leaves the value and the listener untouched, so a dialog
            // cannot set the value to null.
            if (result != null) {
                setValue(result);
                // Runs only for dialog results, never for setValue called from code.
                changeListener.run();
            }
        });
    }

    /** The text the value is shown in. */
    public Control getControl() {
        return text;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        updateContents(value);
    }

    /** Runs when the dialog gave a new value. */
    public void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    /** The shell style of the dialog the field opens. */
    protected int getDialogOptions() {
        // Modal, so the value cannot change elsewhere while its dialog is open.
        return SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL;
    }

    /** Opens the dialog for the value; returns the new value, or null when the dialog was cancelled. */
    protected abstract Object openDialog(Control control);

    /** Shows the value (its text, or nothing for null). */
    protected void updateContents(Object value) {
        text.setText(value == null ? "" : value.toString());
    }
}
