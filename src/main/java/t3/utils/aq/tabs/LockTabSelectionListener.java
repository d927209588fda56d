/*
 * Selection handler that forwards its ManagedTabItem to TabActions.lockTab whenever the menu entry
 * is selected, using the tab fixed at construction.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

class LockTabSelectionListener extends SelectionAdapter
{
    final ManagedTabItem tab;
    final TabMenuContext menuContext;

    LockTabSelectionListener(TabMenuContext menuContext, ManagedTabItem tab)
    {
        this.menuContext = menuContext;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        TabActions.lockTab(tab);
    }
}
