/*
 * Selection handler that asks the TabManager held by the menu context to split off its
 * ManagedTabItem, passing splitItem a fixed argument of 512.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveTabSelectionListener extends SelectionAdapter
{
    final ManagedTabItem tab;
    final TabMenuContext menuContext;

    MoveTabSelectionListener(TabMenuContext menuContext, ManagedTabItem tab)
    {
        this.menuContext = menuContext;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        menuContext.tabManager.splitItem(tab, 512);
    }
}
