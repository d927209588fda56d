/*
 * Disposes the tab item that holds the given content composite when the widget this listener is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.aq.tabs.TabContentComposite;

/** Closes the tab that shows the content. */
class CloseTabListener extends SelectionAdapter {

    final TabContentComposite content;

    CloseTabListener(TabContentComposite content) {
        this.content = content;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ManagedTabItem item = content.getTabItem();
        // The content may not sit in a tab yet, or its tab may already be closed.
        if (item != null && !item.isDisposed()) {
            item.dispose();
        }
    }
}
