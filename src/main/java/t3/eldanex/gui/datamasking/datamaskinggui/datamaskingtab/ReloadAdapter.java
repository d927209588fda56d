/*
 * Selection listener that forwards each click to MaskingPage.reload and holds no state beyond the
 * page it was constructed with.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadAdapter extends SelectionAdapter
{
    final MaskingPage panel;

    ReloadAdapter(MaskingPage panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.reload();
    }
}
