/*
 * Button listener that abandons the inline edit by calling cancel on its InlineEditor each time
 * the button is selected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelEditAdapter extends SelectionAdapter
{
    final InlineEditor dialog;

    CancelEditAdapter(InlineEditor dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        dialog.cancel();
    }
}
