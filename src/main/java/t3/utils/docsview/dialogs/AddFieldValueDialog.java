/*
 * Collects a new field's name, type, value and scope for a given document, building on
 * FieldValueDialog. openForDocument stores the target document and the scope permissions, then
 * opens the dialog. createDialogArea reads those permissions to decide which scope options appear,
 * so they must be set first. A validator marks the value editor red and disables OK while the
 * editor reports an error. okPressed refuses a duplicate name in the current document or a name
 * containing a dot, keeping the dialog open with focus on the name.
 */
package t3.utils.docsview.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.Evaluator;
import app.utils.OptionItem;
import t3.utils.docsview.OperationScope;
import utils.document.ContainerNode;
import utils.document.FieldType;
import t3.utils.gui.ColorCache;
import t3.utils.gui.TextSupport;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.actions.ContextMenuBuilder;
import t3.utils.actions.ContextMenuInstaller;
import t3.utils.widgets.WidgetUtils;

/**
 * Dialog used to add a Field/Value.
 */
public class AddFieldValueDialog extends FieldValueDialog {

    /**
     * The document in which the new field is being added.
     */
    protected ContainerNode fieldSchema = null;

    /**
     * True if this dialog can launch the Add new field/value operation on all documents.
     */
    protected boolean allowAllDocuments = false;

    /**
     * True if this dialog can launch the Add new field/value operation on
     * documents matching given query criteria.
     */
    protected boolean allowQueryMatch = false;


    public AddFieldValueDialog(final  Shell shell, Evaluator evaluator) {
        super(shell, evaluator);
    }

    /**
     * Opens this Dialog for adding a new field/value.
     *
     * @return {@code Window.OK} if ok was pressed,
     *         {@code Window.CANCEL} otherwise.
     */
    public int openForDocument(ContainerNode document, boolean allowQueryMatch, boolean allowAllDocuments) {
        this.fieldSchema = document;
        // The new field goes under the document's own path. The proposed name and the STRING type
        // are defaults the user can change.
        this.fieldPath = document.getPath();
        this.fieldName = "new_field";
        this.valueType = FieldType.STRING;   // default fieldtype
        this.allowAllDocuments = allowAllDocuments;
        this.allowQueryMatch = allowQueryMatch;

        return super.open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add Field/Value");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        createFieldText(composite);

        // NoDotVerifyListener filters typed text, and okPressed checks for dots again before
        // closing.
        fieldNameText.addVerifyListener(new NoDotVerifyListener(this));
        ContextMenuBuilder cmb =
                new ContextMenuBuilder();
        // The next-field key (arrow down) moves focus to the value editor, but only while it is
        // not disposed.
        cmb.forKey(SWT.ARROW_DOWN)
                .handle(() -> {
                    if (!WidgetUtils.isDisposed(valueEditor)) {
                        valueEditor.setFocus();
                    }
                });
        // Installs a key listener built from the single ARROW_DOWN handler. The disposal check
        // inside it covers the case where the value editor is already gone.
        fieldNameText.addKeyListener(ContextMenuInstaller.createKeyListener(cmb));

        TextSupport.install(fieldNameText);
        // Focus starts in the name field so the user can type a name straight away.
        fieldNameText.setFocus();

        createTypeCombo(composite);
        createValueEditor(composite);

        OptionItem scope = new OptionItem();
        // The current-document option is always added first, so index 0 always means the current
        // document; scopeCombo.select(0) and okPressed both rely on this.
        scope.label = "Current document only";
        // When the all-documents option is not offered, the description explains that the field
        // belongs to an array element.
        if (allowAllDocuments) {
            scope.description = "Select this option if you want to add this field only to the selected document.";
        } else {
            scope.description = "This field is part of an array element.\n It can only be added to this document.";
        }
        scope.data = OperationScope.CURRENT_DOCUMENT;
        scopeOptions.add(scope);

        // Options are appended in a fixed order: current, query match, then all. For example,
        // allowQueryMatch false with allowAllDocuments true gives [current, all], so index 1 is
        // ALL_DOCUMENTS.
        if (allowQueryMatch) {
            scope = new OptionItem();
            scope.label = "Documents matching query criteria";
            scope.description = "Select this option if you want to add the field to all documents that:\n\n" +
                    "1) do not already contain that field, and\n2) contain a suitable parent field of type Object\n" +
                    "3) match the current query criteria";
            scope.data = OperationScope.RESULT_SET;
            scopeOptions.add(scope);
        }

        if (allowAllDocuments) {
            scope = new OptionItem();
            scope.label = "All documents in collection";
            scope.description =
                    "Select this option if you want to add the field to all documents that:\n\n" +
                            "1) do not already contain that field, and\n" +
                            "2) contain a suitable parent field of type Object";
            scope.data = OperationScope.ALL_DOCUMENTS;
            scopeOptions.add(scope);
        }

        createScopeCombo(composite);
        // scopeLabel is created by createScopeCombo, so its text can only be set after that call.
        scopeLabel.setText("Add this field to:");
        scopeCombo.select(0);


        return composite;
    }


    @Override
    protected void initializeValues() {
        super.initializeValues();

        // select the whole field name
        String fieldName = fieldNameText.getText();

        // Selecting the whole proposed name lets typing replace it. An empty name is left without
        // a selection.
        if (fieldName.length() > 0) {
            fieldNameText.setSelection(0, fieldName.length());
        }
    }


    @Override
    protected Runnable createValidator() {
        return () -> {
            // Only a non-empty error message counts as invalid. A null or empty message enables OK
            // and restores the saved default background.
            if (!Strings.isNullOrEmpty(valueEditor.getValidationState().getErrorMessage())) {
                valueEditor.getText().setBackground(ColorCache.getErrorBackground());
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                valueEditor.getText().setBackground(defaultBackground);
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        };
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK button
        createButton(parent, IDialogConstants.OK_ID, "Add Field/Value", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }


    @Override
    protected void okPressed() {
        // valid fieldname?
        if (scopeCombo.getSelectionIndex() == 0 && fieldSchema.hasField(fieldNameText.getText())) {
            // Duplicates are checked only for the current-document scope. The other scopes, per
            // their descriptions, skip documents that already hold the field. Returning early
            // keeps the dialog open.
            MessageBoxes.showError(getShell(), "Add Field",
                    "A field '" + fieldNameText.getText() + "' already exists!");
            fieldNameText.setFocus();
            return;
        }
        // A dot is refused here too, whatever reached the text. Returning without calling
        // super.okPressed keeps the dialog open for correction.
        if (fieldNameText.getText().indexOf('.') >= 0) {
            MessageBoxes.showError(getShell(), "Add Field",
                    "A field name cannot contain a '.'");
            fieldNameText.setFocus();
            return;
        }

        super.okPressed();
    }

}
