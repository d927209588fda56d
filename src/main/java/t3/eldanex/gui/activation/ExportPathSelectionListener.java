/*
 * Lets a selection on ActivationCodePage fill its package-visible codeInput field directly from
 * the system clipboard's text.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboards;

/**
 * Copies the clipboard's text into the owner's code field on selection.
 */
class ExportPathSelectionListener extends SelectionAdapter {

    final ActivationCodePage owner;

    ExportPathSelectionListener(ActivationCodePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Object exportPath = Clipboards.getContents(TextTransfer.getInstance());
        // When Clipboards returns nothing the field keeps its text; trimming drops spaces or line
        // breaks copied around a code.
        if (exportPath != null) {
            owner.codeInput.setText(exportPath.toString().trim());
        }
    }
}
