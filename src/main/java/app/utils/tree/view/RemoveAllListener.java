/*
 * On a click, clears finished operations from whatever operation tree the window holds now.
 */
package app.utils.tree.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.AppWindow;

/**
 * Removes every finished operation from the tree; running ones stay.
 */
class RemoveAllListener extends SelectionAdapter {

    final OperationsTab tab;
    final AppWindow window;

    RemoveAllListener(OperationsTab tab, AppWindow window) {
        this.tab = tab;
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        OperationTree tree = window.getOperationTree();
        // The window may have no operation tree; the click then does nothing.
        if (tree != null) {
            tree.clear();
        }
    }
}
