/*
 * Focus handler that asks its TabManager to flush the current content whenever the watched control
 * gains focus.
 */
package t3.utils.aq.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusListener extends FocusAdapter
{
    final TabManager tabManager;

    TabFocusListener(TabManager tabManager)
    {
        this.tabManager = tabManager;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        tabManager.flushCurrentContent();
    }
}
