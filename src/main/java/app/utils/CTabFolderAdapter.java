package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;

import t3.utils.aq.tabs.ManagedTabItem;

/**
 * Handles the close button of managed tabs: the tab closes only when it may (it is not locked and
 * its content agrees).
 */
public class CTabFolderAdapter extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        if (event.item instanceof ManagedTabItem) {
            // Setting doit to false keeps the tab open; other items close as SWT does by default.
            event.doit = TabActions.confirmClose((ManagedTabItem) event.item);
        }
    }
}
