/*
 * Collects a new column's name and type in a two-column grid of label and widget rows: the name
 * text comes first, then a combo of the selectable field types. Nothing is read while the user
 * edits. okPressed calls readInputs, which copies the text and maps the combo index back into the
 * type array, and only then hands over to the base OK handling. Callers read the result through
 * getFieldName and getFieldType, which keep returning the copied values after the widgets are
 * gone.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import utils.document.FieldType;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;

/**
 * New Column dialog.
 */
public class AddColumnDialog extends BaseDialog {

    /**
     * Fetched once per dialog. The combo lists these types in the same order, so a combo index is
     * also an index into this array.
     */
    private FieldType[] selectableTypes = FieldType.getSelectableTypes();

    private Combo typeCombo = null;
    private String fieldName = "";
    /**
     * Default type, preselected in the combo if it is among the selectable types. It stays STRING
     * until OK is pressed.
     */
    private FieldType fieldType = FieldType.STRING;
    private Text fieldNameText = null;

    public AddColumnDialog(final Shell shell) {
        super(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Builds its own grid composite directly on the parent rather than using a base dialog
        // area, with a minimum size of 400 by 100.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(
                GridDataBuilder.create()
                        .setAlignment(SWT.FILL, SWT.FILL)
                        .setGrab(true, true)
                        .setMinimum(400, 100)
                        .build()
        );
        composite.setLayout(
                GridLayoutFactory.create()
                        .numColumns(2)
                        .equalWidth(false)
                        .margins(10, 10)
                        .spacing(10, 10)
                        .build()
        );
        // The call order sets the row order in the two-column grid: the name row first, then the
        // type row.
        createFieldText(composite);
        createTypeCombo(composite);
        return composite;
    }

    protected void createTypeCombo(Composite parent) {

        Label typeLabel = new Label(parent, SWT.NONE);
        typeLabel.setText("Type:");
        typeLabel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .setSpan(1, 1)
                .setGrab(false, false)
                .build());

        typeCombo = (Combo) WidgetFactory.COMBO.create(parent);
        typeCombo.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setSpan(1, 1)
                .setGrab(true, false)
                .build());

        for (int i = 0; i < selectableTypes.length; ++i) {
            typeCombo.add(selectableTypes[i].toString());
            // Preselects the entry that matches the current type; for example, STRING at array
            // position 2 selects combo index 2.
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }
        // Falls back to the first entry when the current type is not selectable, so readInputs
        // never sees index -1 from an untouched combo.
        if ( typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }
    }

    public void createFieldText(Composite parent) {

        Label fieldLabel = new Label(parent, SWT.NONE);
        fieldLabel.setText("Field:");
        fieldLabel.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.LEFT, SWT.CENTER)
                .setSpan(1, 1)
                .setGrab(false, false)
                .build());

        fieldNameText = (Text) WidgetFactory.TEXT.create(parent);
        fieldNameText.setLayoutData(GridDataBuilder.create()
                .setAlignment(SWT.FILL, SWT.CENTER)
                .setSpan(1, 1)
                .setGrab(true, false)
                .build());
    }

    /**
     * @return the fieldName
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @return the fieldType
     */
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new column/field");
    }

    @Override
    protected void okPressed() {
        if (readInputs()) {
            super.okPressed();
        }
    }

    /**
     * Always returns true, so OK is never blocked. The null checks let it run even if the widgets
     * were never created, in which case the defaults are kept.
     */
    protected boolean readInputs() {
        if (fieldNameText != null) {
            fieldName = fieldNameText.getText();
        }
        if (typeCombo != null) {
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
        }

        return true;
    }
}
