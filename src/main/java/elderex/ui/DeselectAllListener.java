/*
 * Unchecks every checked item in the page's item tree whenever the control it listens to is
 * selected.
 */
package elderex.ui;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.sharing.ui.model.SharedFolderItem;

class DeselectAllListener extends SelectionAdapter {
    
    final ShareAccessPage page;
    
    DeselectAllListener(ShareAccessPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The checked items are copied into a new list first, so setState can alter the checked
        // set without disturbing the loop.
        for (SharedFolderItem item : new ArrayList<>(page.itemTree.getCheckedItems()))
            page.checkController.setState(item, CheckState.UNCHECKED);
    }

}
