/*
 * Selection listener that opens the main controller's connection manager whenever the widget it is
 * registered on is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerConnections extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerConnections(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        controller.openConnectionManager();
    }

}
