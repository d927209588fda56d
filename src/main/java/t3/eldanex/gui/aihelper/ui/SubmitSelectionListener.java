/*
 * Selection listener that hands the prompt owner's submitValue, read at each selection, to that
 * owner's submitHandler.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitSelectionListener extends SelectionAdapter {

    final PromptOwner panel;

    SubmitSelectionListener(PromptOwner panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.submitHandler.accept(panel.submitValue);
    }

}
