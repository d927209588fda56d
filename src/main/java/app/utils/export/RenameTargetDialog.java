/*
 * Shows a message, a text field prefilled with the clashing name and, when showApplyToAll is set,
 * a check box. createDialogArea builds the text field before createButtonsForButtonBar reads it to
 * set OK's first state. The listeners are given the dialog itself, and nameText, okButton,
 * applyToAllButton and applyToAll are package-visible. The typed text is copied into name only on
 * OK, so after Cancel getName still returns the name given to the constructor.
 */
package app.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Asks for another name of a target that exists already; keeping the name overwrites the target.
 * OK is enabled only while the validator finds no error in the name. "Apply to all" keeps the
 * answer for the remaining targets that clash.
 */
public class RenameTargetDialog extends BaseDialog {

    private final String title;
    private final String message;
    private final boolean showApplyToAll;
    /**
     * Gives the error text for a name, or an empty Optional when the name is accepted.
     */
    final Function<String, Optional<String>> nameValidator;
    Text nameText;
    Button okButton;
    /**
     * Null unless showApplyToAll is set, because createDialogArea creates the check box only then.
     */
    Button applyToAllButton;
    /**
     * Starts false and is assigned by no method of this class; isApplyToAll returns it.
     */
    boolean applyToAll;
    /**
     * Holds the constructor's name until okPressed replaces it with the typed text.
     */
    private String name;

    public RenameTargetDialog(Shell parent, String title, String message, String name, Function<String, Optional<String>> nameValidator,
            boolean showApplyToAll) {
        super(parent);
        this.title = title;
        this.message = message;
        this.name = name;
        this.nameValidator = nameValidator;
        this.showApplyToAll = showApplyToAll;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The text is set before the modify listener is added, so filling in the first name calls
        // no listener.
        nameText.setText(name);
        nameText.addModifyListener(new NameTextListener(this));
        if (showApplyToAll) {
            applyToAllButton = new Button(area, SWT.CHECK);
            applyToAllButton.setText("Apply to all remaining targets that exist");
            applyToAllButton.addSelectionListener(new ApplyToAllListener(this));
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Runs after createDialogArea, because JFace builds the dialog area before the button bar,
        // so nameText exists here; a prefilled name that fails validation starts with OK disabled.
        okButton.setEnabled(nameValidator.apply(nameText.getText()).isEmpty());
    }

    @Override
    protected void okPressed() {
        // The text is read before super.okPressed closes the dialog and its widgets are disposed.
        name = nameText.getText();
        super.okPressed();
    }

    public String getName() {
        return name;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }
}
