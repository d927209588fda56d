/*
 * Selection listener that forwards each click to MaskingPage.expandAll and holds no state beyond
 * the page it was built with.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAdapter extends SelectionAdapter
{
    final MaskingPage panel;

    ExpandAdapter(MaskingPage panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.expandAll();
    }
}
