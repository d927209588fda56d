/*
 * Button handler that copies the clipboard's text unchanged into the licence key field, which it
 * reaches directly on the import dialog.
 */
package t3.common.license.dialog;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.Clipboards;

/**
 * Puts the clipboard's text into the licence key box of the import dialog.
 */
class PasteLicenseListener extends SelectionAdapter {

    final ImportLicenseDialog dialog;
    final Composite parent;

    PasteLicenseListener(ImportLicenseDialog dialog, Composite parent) {
        this.dialog = dialog;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object text = Clipboards.getContents(TextTransfer.getInstance());
        // With no text on the clipboard, the key field keeps its contents.
        if (text != null) {
            // Not trimmed, so the key's lines and marker lines arrive as they were copied.
            dialog.licenseKeyField.setText(text.toString());
        }
    }
}
