package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Evaluator;
import t3.utils.docsview.fields.ValueEditor;
import t3.utils.gui.ColorCache;
import t3.utils.gui.dialogs.MessageBoxes;
import utils.document.FieldType;

/**
 * Edits a value and its type; opened with {@link #openForValue} it changes the value of a field.
 * The subclasses add a field or an array element with it.
 */
public class FieldValueDialog extends FieldDialogBase {

    /** The path of the field whose value is edited, or of the parent the new value goes in. */
    protected String fieldPath;
    protected FieldType valueType = FieldType.STRING;
    protected Text fieldNameText;
    protected ValueEditor valueEditor;
    /** The background of the value's control while it is valid. */
    protected Color defaultBackground;
    private Composite valueHolder;
    private Runnable validator;
    private boolean editingValue;
    private Object value;

    public FieldValueDialog(Shell shell, Evaluator evaluator) {
        super(shell, evaluator);
    }

    /** Opens the dialog to change the value of the field at the path. */
    public int openForValue(String fieldPath, Object value) {
        this.fieldPath = fieldPath;
        // The type shown first is derived from the value.
        this.valueType = FieldType.of(value);
        this.currentValue = value;
        // Only this way of opening builds the field, type and value rows here; subclasses build
        // their own.
        this.editingValue = true;
        return open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Edit Value");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        if (editingValue) {
            new Label(area, SWT.NONE).setText("Field:");
            new Label(area, SWT.NONE).setText(fieldPath);
            createTypeCombo(area);
            createValueEditor(area);
        }
        return area;
    }

    /** The name row for a new field. */
    protected void createFieldText(Composite parent) {
        createNameRow(parent);
        fieldNameText = nameText;
    }

    @Override
    protected void createTypeCombo(Composite parent) {
        // The combo starts at the value's type.
        selectedType = valueType;
        super.createTypeCombo(parent);
    }

    /** The value row, with the editor of the value's type. */
    protected void createValueEditor(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Value:");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        valueHolder = new Composite(parent, SWT.NONE);
        valueHolder.setLayout(new FillLayout());
        valueHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        showValueEditor();
    }

    private void showValueEditor() {
        // The new editor takes the focus role only if the old one had it or no control had it yet.
        boolean focused = valueEditor != null && focusControl == valueEditor;
        if (valueEditor != null) {
            // The old editor goes before the new one is made in the same holder, whose FillLayout
            // shares its space among all children.
            valueEditor.dispose();
        }
        valueEditor = new ValueEditor(valueHolder, valueType, currentValue, evaluator);
        // Kept so the validator can restore the background after an error.
        defaultBackground = valueEditor.getText().getBackground();
        valueEditor.addChangeListener(this::refreshContent);
        if (focusControl == null || focused) {
            focusControl = valueEditor;
        }
    }

    @Override
    protected void updateFieldState() {
        // The combo's items follow selectableTypes, so its index gives the type.
        valueType = selectableTypes[typeCombo.getSelectionIndex()];
        showValueEditor();
        getShell().layout(true, true);
        // The shell is resized to fit the new editor, which may be larger or smaller than the old
        // one.
        getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    @Override
    protected Object readCurrentValue() {
        try {
            // A value that does not parse gives null instead of an exception.
            return valueEditor.getValue();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The scope row. */
    protected void createScopeCombo(Composite parent) {
        createScopeRow(parent);
    }

    /** Enables OK while the value is valid. */
    protected Runnable createValidator() {
        return () -> {
            Button ok = getButton(IDialogConstants.OK_ID);
            // Without an editor there is nothing to check, so OK stays enabled.
            boolean valid = valueEditor == null || valueEditor.getValidationState().getErrorMessage() == null;
            if (valueEditor != null) {
                valueEditor.getText().setBackground(valid ? defaultBackground : ColorCache.getErrorBackground());
            }
            if (ok != null) {
                ok.setEnabled(valid);
            }
        };
    }

    @Override
    protected void refreshContent() {
        if (validator == null) {
            // Made on first use, so the validator a subclass's createValidator returns is the one
            // used.
            validator = createValidator();
        }
        // Change events can come before the buttons exist, or from an editor disposed during a
        // type change; those are skipped.
        if (getButton(IDialogConstants.OK_ID) != null && valueEditor != null && !valueEditor.isDisposed()) {
            validator.run();
        }
    }

    @Override
    protected void okPressed() {
        try {
            // The value is read again on OK. A failure shows the error and keeps the dialog open.
            value = valueEditor.getValue();
        } catch (IllegalArgumentException e) {
            MessageBoxes.showError(getShell(), getShell().getText(), e.getMessage());
            return;
        }
        super.okPressed();
    }

    /** The value entered, once OK was pressed. */
    public Object getValue() {
        return value;
    }

    public FieldType getValueType() {
        return valueType;
    }
}
