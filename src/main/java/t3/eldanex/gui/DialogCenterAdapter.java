/*
 * Selection listener that re-centres the dialog's shell through MongoAppController.centerShell
 * each time the attached widget is selected; the shell is read from the dialog at event time.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.app.MongoAppController;

class DialogCenterAdapter extends SelectionAdapter {
    
    final ShellDialog dialog;

    DialogCenterAdapter(ShellDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        MongoAppController.centerShell(dialog.shell);
    }
}
