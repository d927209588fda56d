/*
 * Send-button listener that hands the input field's text to the owning panel's send handler, once
 * the panel's owner has no pending save or busy state blocking it.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.ProcessingGuard;
import t3.eldanex.gui.editor.common.EditorComposite;
import app.utils.DialogModel;
import app.utils.Editable;
import t3.utils.prompts.DialogUtils;

class SendSelectionListener extends SelectionAdapter {

    final AiHelperPanel owner;

    final Text inputText;

    SendSelectionListener(AiHelperPanel owner, Text inputText) {
        this.owner = owner;
        this.inputText = inputText;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // ask to save pending changes first; do not send when that was cancelled
        if (owner.owner instanceof EditorComposite) {
            DialogModel dm = new DialogModel();
            dm.title = "Save Changes";
            DialogUtils.confirmSave((Editable) owner.owner, dm);

            // The cancelled flag is read only after confirmSave returns, so the save prompt must
            // finish before this check.
            if (dm.cancelled) {
                return;
            }
        } else if (owner.owner instanceof ProcessingGuard) {
            // An owner that is a ProcessingGuard but not an editor blocks sending while it is
            // busy, and any other owner sends at once.
            if (((ProcessingGuard) owner.owner).isBusy()) {
                return;
            }
        }

        // The raw, untrimmed field text is passed on.
        owner.sendHandler.accept(inputText.getText());
    }

}
