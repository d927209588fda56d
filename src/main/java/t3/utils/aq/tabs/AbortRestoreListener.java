package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The cancel button of the restore view: tabs not restored yet are dropped. */
class AbortRestoreListener extends SelectionAdapter {

    final TabManager tabManager;

    AbortRestoreListener(TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every press goes through; a repeated press is left to TabManager.cancelRestore.
        tabManager.cancelRestore();
    }
}
