/*
 * A checkbox labelled "true" edits a boolean kept in a DocumentNode that starts as false; setValue
 * updates both the node and the checkbox, and clicks go to a CheckboxToggleListener given this
 * field and the checkbox.
 */
package t3.utils.docsview.binary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import utils.document.DocumentNode;
import utils.document.FieldType;

/** Edits a boolean value with a checkbox; the value is kept in the field's node. */
public class BooleanField extends Composite {

    final DocumentNode model = new DocumentNode("value", FieldType.BOOLEAN, Boolean.FALSE);
    private final Button checkbox;

    public BooleanField(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        checkbox = new Button(this, SWT.CHECK);
        checkbox.setText("true");
        checkbox.addSelectionListener(new CheckboxToggleListener(this, checkbox));
    }

    public boolean getValue() {
        // Compares with TRUE, so a null or non-Boolean node value reads as false.
        return Boolean.TRUE.equals(model.getValue());
    }

    public void setValue(boolean value) {
        model.setValue(value);
        checkbox.setSelection(value);
    }
}
