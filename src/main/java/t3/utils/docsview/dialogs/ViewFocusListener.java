/*
 * Each time the shell of FieldDialogBase is activated, this listener runs the default ShellAdapter
 * handling and then gives keyboard focus back to the dialog's focusControl, if one is set.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ViewFocusListener extends ShellAdapter {

    final FieldDialogBase owner;

    ViewFocusListener(FieldDialogBase dialog) {
        owner = dialog;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        super.shellActivated(e);

        if (owner.focusControl != null) {
            owner.focusControl.setFocus();
        }
    }
}
