package t3.utils.docsview.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Evaluator;
import app.utils.OptionItem;
import t3.utils.docsview.OperationScope;
import t3.utils.gui.dialogs.DialogBase;
import utils.document.FieldType;

/**
 * Base of the dialogs that edit a field of the documents view: rows for the field's name, its
 * value's type and the documents the edit applies to (the scope options, each with a label,
 * description and {@link OperationScope}). The name and scope chosen are kept when OK is pressed.
 */
public class FieldDialogBase extends DialogBase {

    protected final Evaluator evaluator;
    /** The collection of the field's document. */
    protected String collection;
    protected String fieldName = "";
    protected FieldType fieldType;
    protected Object fieldValue;

    protected Text nameText;
    protected Label scopeLabel;
    protected Combo scopeCombo;
    protected final List<OptionItem> scopeOptions = new ArrayList<>();
    /**
     * Stays CURRENT_DOCUMENT when there is no scope row or nothing is selected in it.
     */
    private OperationScope selectedScope = OperationScope.CURRENT_DOCUMENT;

    /** The types of the type row, in the order of its items. */
    protected FieldType[] selectableTypes = FieldType.getSelectableTypes();
    protected Combo typeCombo;
    protected FieldType selectedType;
    /** The value entered under the previous type while the type changes. */
    protected Object currentValue;
    /** The control that gets the focus when the dialog is activated. */
    protected Control focusControl;

    public FieldDialogBase(Shell parentShell, Evaluator evaluator) {
        super(parentShell);
        this.evaluator = evaluator;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.addShellListener(new ViewFocusListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns: each row is a label followed by its control.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.verticalSpacing = 10;
        area.setLayout(layout);
        return area;
    }

    /** The name label and text, holding the field's name. */
    protected void createNameRow(Composite parent) {
        new Label(parent, SWT.NONE).setText("Field:");
        nameText = new Text(parent, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 320;
        nameText.setLayoutData(data);
        nameText.setText(fieldName);
        focusControl = nameText;
    }

    /** The type label and combo, showing the selected type (a type that is not offered is added). */
    protected void createTypeCombo(Composite parent) {
        new Label(parent, SWT.NONE).setText("Type:");
        typeCombo = new Combo(parent, SWT.READ_ONLY);
        typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A selected type the list lacks is appended, so the combo can still show the value's own
        // type.
        if (selectedType != null && !Arrays.asList(selectableTypes).contains(selectedType)) {
            selectableTypes = Arrays.copyOf(selectableTypes, selectableTypes.length + 1);
            selectableTypes[selectableTypes.length - 1] = selectedType;
        }
        for (FieldType type : selectableTypes) {
            typeCombo.add(type.getDescription());
        }
        // A null type, or one not in the list, selects the first item.
        typeCombo.select(Math.max(0, Arrays.asList(selectableTypes).indexOf(selectedType)));
        // Read back from the combo, so selectedType is not null after this. This needs at least
        // one type, since an empty list throws here.
        selectedType = selectableTypes[typeCombo.getSelectionIndex()];
        typeCombo.addSelectionListener(new TypeSelectionListener2(this));
    }

    /** The scope label (its text is set by the subclass) and a combo of the scope options. */
    protected void createScopeRow(Composite parent) {
        scopeLabel = new Label(parent, SWT.NONE);
        scopeCombo = new Combo(parent, SWT.READ_ONLY);
        scopeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Combo items keep the order of scopeOptions, so a combo index is an index into
        // scopeOptions. Fill the options before this row is built.
        scopeOptions.forEach(option -> scopeCombo.add(option.label));
        scopeCombo.addListener(SWT.Selection, e -> showScopeDescription());
        scopeCombo.addListener(SWT.Modify, e -> showScopeDescription());
    }

    private void showScopeDescription() {
        int index = scopeCombo.getSelectionIndex();
        // With no selection the tooltip is removed.
        scopeCombo.setToolTipText(index < 0 ? null : scopeOptions.get(index).description);
    }

    /** Lays the dialog out again after its rows changed. */
    @Override
    protected void refreshContent() {
        // There is no shell before the dialog is created or after it is closed.
        if (getShell() != null) {
            getShell().layout(true, true);
        }
    }

    /** The value entered so far (kept while the type changes). */
    protected Object readCurrentValue() {
        return currentValue;
    }

    /** Shows the controls of the selected type. */
    protected void updateFieldState() {
    }

    @Override
    protected void okPressed() {
        // Both rows are optional. Without them, the name and scope set before opening are kept.
        if (nameText != null) {
            fieldName = nameText.getText();
        }
        if (scopeCombo != null && scopeCombo.getSelectionIndex() >= 0) {
            // Each scope option's data must be an OperationScope, or this throws
            // ClassCastException.
            selectedScope = (OperationScope) scopeOptions.get(scopeCombo.getSelectionIndex()).data;
        }
        // The rows are read before super.okPressed, which closes the dialog and disposes its
        // widgets.
        super.okPressed();
    }

    /** The field's name (as typed, once OK was pressed). */
    public String getFieldName() {
        return fieldName;
    }

    /** The documents the edit applies to, once OK was pressed. */
    public OperationScope getScope() {
        return selectedScope;
    }
}
