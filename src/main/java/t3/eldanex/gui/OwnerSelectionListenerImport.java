/*
 * Selection listener that forwards each selection of its widget to the main controller's
 * importConnections action.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerImport extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerImport(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.importConnections();
    }

}
