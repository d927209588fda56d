/*
 * Keyboard handling for the inline editor. Shift+Enter commits, plain Enter adds a new item or
 * updates the one being edited, and Escape cancels. Other keys are ignored.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class InlineEditKeyAdapter extends KeyAdapter
{
    final InlineEditor dialog;

    InlineEditKeyAdapter(InlineEditor dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // stateMask must equal SHIFT exactly, so Ctrl+Shift+Enter falls through to the plain Enter
        // branch.
        if (e.stateMask == SWT.SHIFT && e.keyCode == SWT.CR)
        {
            dialog.commit();
        }
        else if (e.keyCode == SWT.CR)
        {
            // A negative editIndex means no existing item is being edited, so Enter adds a new
            // one.
            if (dialog.editIndex < 0)
            {
                dialog.addItem();
            }
            else
            {
                dialog.updateItem();
            }
        }
        else if (e.keyCode == SWT.ESC)
        {
            dialog.cancel();
        }
    }
}
