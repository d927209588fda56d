package t3.utils.docsview.binary;

import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.BaseDialog;

/** Edits the JavaScript of a code value. */
public class CodeDialog extends BaseDialog {

    private JsonEditor editor;
    private Code value;

    /** A null title shows "JavaScript Code"; the shell style comes from the field that opens the dialog. */
    public CodeDialog(Shell parent, String title, int shellStyle) {
        super(parent, true);
        setTitle(title == null ? "JavaScript Code" : title);
        setShellStyle(shellStyle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editor = new JsonEditor(area, SWT.BORDER, JsonSyntax.MEGASHELL, 0);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Hints of 500 by 250 pixels give the editor room for code before the dialog is resized.
        data.widthHint = 500;
        data.heightHint = 250;
        editor.setLayoutData(data);
        // setValue must be called before the dialog opens, because the text is filled in while the
        // area is built. A null code starts the editor empty.
        editor.setText(value == null ? "" : value.getCode());
        return area;
    }

    @Override
    protected void okPressed() {
        // A new Code is made only on OK. Cancelling keeps the value that was given.
        value = new Code(editor.getText());
        super.okPressed();
    }

    public void setValue(Code value) {
        this.value = value;
    }

    /** The code typed, once OK was pressed (else the code given). */
    public Code getValue() {
        return value;
    }
}
