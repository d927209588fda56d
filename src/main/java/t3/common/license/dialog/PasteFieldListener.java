/*
 * Button handler that copies the clipboard's text, with surrounding whitespace trimmed, into the
 * one field it was given.
 */
package t3.common.license.dialog;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.Clipboards;

/**
 * Puts the clipboard's text, trimmed, into one field of the import dialog.
 */
class PasteFieldListener extends SelectionAdapter {

    final ImportLicenseDialog dialog;
    final Text field;

    PasteFieldListener(ImportLicenseDialog dialog, Text field) {
        this.dialog = dialog;
        this.field = field;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object text = Clipboards.getContents(TextTransfer.getInstance());
        // Null when the clipboard holds no text, and the field then keeps what it had.
        if (text != null) {
            field.setText(text.toString().trim());
        }
    }
}
