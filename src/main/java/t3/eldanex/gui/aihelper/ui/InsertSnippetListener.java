package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/** Hands an answer's snippet to the owner of the AI helper: into its query, pipeline or script. */
class InsertSnippetListener extends SelectionAdapter {

    final AiHelperPanel panel;

    final Text textBox;

    InsertSnippetListener(AiHelperPanel panel, Text textBox) {
        this.panel = panel;
        this.textBox = textBox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The composite is looked up from the panel on each click, and the text is read at that
        // moment.
        AiHelpComposite.of(panel).insert(textBox.getText());
    }
}
