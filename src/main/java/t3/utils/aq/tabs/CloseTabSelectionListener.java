/*
 * Menu selection handler that disposes its ManagedTabItem only after TabActions.confirmClose
 * approves, so a declined confirmation leaves the tab open.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

class CloseTabSelectionListener extends SelectionAdapter
{
    final ManagedTabItem tab;
    final TabMenuContext menuContext;

    CloseTabSelectionListener(TabMenuContext menuContext, ManagedTabItem tab)
    {
        this.menuContext = menuContext;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (TabActions.confirmClose(tab))
            tab.dispose();
    }
}
