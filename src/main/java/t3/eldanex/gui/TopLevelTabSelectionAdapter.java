/*
 * Selection listener that marks the page as the top-level tab, then asks the page's tab controller
 * to open the tab for the page's connection, database and collection names.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabKind;

class TopLevelTabSelectionAdapter extends SelectionAdapter {
    
    final TopLevelTabView page;

    TopLevelTabSelectionAdapter(TopLevelTabView page) {
        this.page = page;
    }
    
    @Override
    public void widgetSelected(SelectionEvent se) {
        page.tabKind = TabKind.TOP_LEVEL_TAB;
        page.getTabController()
                .openTab(page.getConnectionName(), page.databaseName, 
                        page.collectionName);
    }
}
