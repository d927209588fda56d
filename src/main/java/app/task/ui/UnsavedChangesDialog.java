/*
 * Warns that loading another task would discard unsaved configuration changes and offers three
 * buttons: save and continue under OK_ID, discard and continue under CLOSE_ID, and cancel under
 * CANCEL_ID. Their listeners are attached in create once the buttons exist, each one given this
 * dialog, and getChosenTask exposes the chosenTask field to the caller.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;
import t3.utils.gui.dialogs.BaseDialog;

public class UnsavedChangesDialog extends BaseDialog {

    /**
     * Package-private, so classes in this package can assign it; it starts as null.
     */
    TaskChoice chosenTask;

    public UnsavedChangesDialog(Shell shell) {
        super(shell);
    }

    @Override
    public void create() {
        // The buttons are made during super.create, so they are looked up only after it returns.
        super.create();

        Button saveAndContinueButton = getButton(IDialogConstants.OK_ID);
        Button discardAndContinueButton = getButton(IDialogConstants.CLOSE_ID);
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);

        saveAndContinueButton.addSelectionListener(new SaveAndContinueListener(this));
        discardAndContinueButton.addSelectionListener(new TreePanel(this));
        cancelButton.addSelectionListener(new CancelListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        getShell().setText("Load task");

        Label label = new Label(composite, SWT.NONE);
        label.setText(
                "You have made unsaved changes to your task configuration."
                        + " If you load a new task now, those changes will be lost."
                        + "\n\nWould you like to save your changes?");

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Windows puts Save first and Cancel last. Elsewhere the order is reversed, so Save, still
        // the default button, sits last.
        if (OperatingSystem.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Save and continue", true);
            createButton(parent, IDialogConstants.CLOSE_ID, "Discard changes and continue", false);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            createButton(parent, IDialogConstants.CLOSE_ID, "Discard changes and continue", false);
            createButton(parent, IDialogConstants.OK_ID, "Save and continue", true);
        }
    }

    public TaskChoice getChosenTask() {
        return chosenTask;
    }
}
