/*
 * Selection listener that starts the main controller's check for updates whenever the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListenerUpdates extends SelectionAdapter {

    final MainController controller;

    OwnerSelectionListenerUpdates(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.checkForUpdates();
    }

}
