/*
 * Selection handler that hands its tab's content composite, rather than the ManagedTabItem itself,
 * to the main window's detachContent each time the entry is chosen.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.AppWindow;

class DetachTabSelectionListener extends SelectionAdapter
{
    final ManagedTabItem tab;
    final TabMenuContext menuContext;

    DetachTabSelectionListener(TabMenuContext menuContext, ManagedTabItem tab)
    {
        this.menuContext = menuContext;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        AppWindow.getInstance().detachContent(tab.getContent());
    }
}
