/*
 * Selection listener that copies the current text of the answer's text box to the clipboard.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.Clipboards;

/** Copies an answer's snippet to the clipboard. */
class CopySnippetListener extends SelectionAdapter {

    final AiHelperPanel panel;

    final Text textBox;

    CopySnippetListener(AiHelperPanel panel, Text textBox) {
        this.panel = panel;
        this.textBox = textBox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The box is read when the selection happens, so whatever it holds at that moment is
        // copied.
        Clipboards.copyText(textBox.getText());
    }
}
