package t3.utils.aq.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the layout when another tab of a restored folder is selected, since the selected tab is
 * part of it.
 */
class FolderSelectionListener extends SelectionAdapter {

    final TabManager tabManager;

    FolderSelectionListener(TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selected tab is part of the saved layout, so every selection change is saved at
        // once.
        tabManager.persistLayout();
    }
}
