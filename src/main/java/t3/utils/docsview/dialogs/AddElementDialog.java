/*
 * Asks for an array element's value using the FieldValueDialog type combo and value editor, with a
 * value type fixed at construction. openForFieldName sets the field path and then opens the
 * dialog. When the history options apply, a second grid below the dialog area offers a checkbox
 * for recording the updated documents in collection history, together with a read-only note. Both
 * are enabled only when history is available, history is enabled and recording is enabled.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.history.options.HistoryOptions;
import app.utils.Evaluator;
import utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * Dialog used to add an element.
 */
public class AddElementDialog extends FieldValueDialog {

    protected FieldType fieldType;
    HistoryOptions historyOptions;

    public AddElementDialog(final  Shell shell, Evaluator evaluator, FieldType fieldType,
                            HistoryOptions historyOptions) {
        super(shell, evaluator);
        this.historyOptions = historyOptions;
        // The type passed to the constructor becomes the inherited valueType, which the type combo
        // and value editor read when they are created later.
        this.valueType = fieldType;
    }

    /**
     * Opens this Dialog for the field path {@code fieldName}
     *
     * @param fieldName proposed name for the field
     * @return the return code of {@code open()}
     */
    public int openForFieldName(String fieldName) {
        // fieldPath must be set before open(), because opening builds the dialog area that uses
        // it.
        fieldPath = fieldName;
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add Element");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite control = (Composite)super.createDialogArea(parent);

        createTypeCombo(control);
        createValueEditor(control);

        Shell shell = getShell();
        if (shell != null) {
            // The focus listener is added only when the shell already exists, and it gets this
            // dialog to act on.
            shell.addShellListener(new DialogFocusListener(this));
        }

        // the collection history checkbox is only shown when applicable
        if (historyOptions.isApplicable()) {
            // Added to parent rather than to the returned composite, so it sits below the field
            // controls as a separate block.
            Composite historyComposite = new Composite(parent, SWT.NONE);
            historyComposite.setLayout(GridLayoutFactory.create()
                    .numColumns(1)
                    .equalWidth(false)
                    .margins(10, 10)
                    .spacing(10,10).build());

            final Button button = new Button(historyComposite, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            button.setEnabled(historyOptions.isHistoryAvailable() &&
                    historyOptions.isHistoryEnabled() && historyOptions.isRecordingEnabled());
            // The checked state mirrors whether recording is on. AddElementHistoryListener
            // receives the button so it can read later toggles.
            button.setSelection(historyOptions.isRecordingEnabled());
            button.addSelectionListener(new AddElementHistoryListener(this, button));

            final Text note = new Text(historyComposite, SWT.WRAP);
            note.setLayoutData(GridDataBuilder.create()
                    .setAlignment(SWT.FILL, SWT.FILL)
                    .setGrab(true, false).build());
            note.setEditable(false);
            note.setBackground(parent.getBackground());
            note.setText("This may increase the time necessary to complete this operation.");
            // Uses the same three-flag condition as the checkbox, so the note greys out together
            // with it.
            note.setEnabled(historyOptions.isHistoryAvailable() &&
                    historyOptions.isHistoryEnabled() && historyOptions.isRecordingEnabled());
        }

        return control;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK button
        createButton(parent, IDialogConstants.OK_ID, "Add Element", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

 }
